package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Motor.IMotorGestionFicheros;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.Utilidades.StringUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Description: Procedimientos comunes de validación de reglas durante la gestión de ficheros.</p>
 *
 */
public abstract class ComunReglasValidacion
{
    protected String      ColetillaWarning = "";
    protected String      Transf = "";
    protected IMotorGestionFicheros    prvMotor                         = null;
    protected HashMap     conjuntoDeRegistrosAgregados                 = null;
    protected ArrayList   reglasRegistro                               = null;
    protected ArrayList   cacheReglasRegistro                          = null;
    protected String      cacheNombreUltimaReglaRegistro               = "";
    protected NodoArbol   ArbolDelMotor                                = null;
    protected boolean     saltarReglasdeTotales                        = false;
    protected HashMap       listaCamposTablaRegistrosAgregar             = null;
    protected ArrayList   ListaTablasParaRegRegistro                   = null;
    protected GestorFicheros gestorFichero = null;
    protected boolean     superoNumeroMaximoErrores                    = false;
    protected boolean     Correcto                                     = true;
    protected GestorTraducciones Gestor                = null;
    protected int         estadoAnteriorMotor = 0;
    private int           tiposReglaDispararAnterior = 0;
    protected String      discriminanteAnterior = "";
    protected ArrayList   tablasFlush = null;
    protected ArrayList   Errores = null;
    protected HashMap     inicializaciones = null;
    protected NodoArbol   NodoTemporal = null;
    protected GestorPrincipal      gp = null;
    protected IOrigenDatos         origenDatos = null;
    protected IGestorConfiguracion gestorConfiguracion = null;

    //Cache de Clases y Metodos:
    private HashMap         cacheClasesParaFunciones = null;

    /**
     * Constructor.
     * @param GestorFichero GestorFicheros
     */
    public ComunReglasValidacion(GestorFicheros GestorFichero)
    {
        try{
            gp = GestorFichero.getGestorPrincipal();
            origenDatos        = (IOrigenDatos)gp.getClass("ClaseOrigenDatos");
            gestorConfiguracion = (IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion");

            gestorFichero = GestorFichero;
            // Preguntamos al gestor de ficheros si tiene un gestor de traducciones.
            Gestor = (GestorTraducciones)gestorFichero.getGestorTraducciones();
            listaCamposTablaRegistrosAgregar = new HashMap();
        }
        catch (Exception Ex)
        {
          mostrarError("Constructor", Ex.toString());
        }
    }

    /**
     * getLineaFichero
     *
     * @return String
     */
    protected abstract String getLineaFichero();

    /**
     * borrarCamposDeTablaConPosibilidadDeAgregar
     *
     * @return boolean
     */
    public boolean borrarCamposDeTablaConPosibilidadDeAgregar()
    {
      listaCamposTablaRegistrosAgregar.clear();

      return true;
    }

    /**
     * borrarCamposDeTablaConPosibilidadDeAgregar
     *
     * @param NombreTabla String
     * @return boolean
     */
    public boolean borrarCamposDeTablaConPosibilidadDeAgregar(String NombreTabla)
    {
      if(listaCamposTablaRegistrosAgregar.remove(NombreTabla.toUpperCase()) != null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    /**
     * establecerCamposDeTablaConPosibilidadDeAgregar
     *
     * @param NombreTabla String
     * @param CamposComparacion ArrayList
     * @return boolean
     */
    public boolean establecerCamposDeTablaConPosibilidadDeAgregar(String NombreTabla, ArrayList CamposComparacion)
    {
        try{

            ArrayList A = new ArrayList();

            for(int I = 0; I < CamposComparacion.size(); I++)
            {
                A.add(CamposComparacion.get(I).toString().toUpperCase());
            }

            listaCamposTablaRegistrosAgregar.put(NombreTabla.toUpperCase(), A);

            return true;
        }
        catch (Exception Ex)
        {
          mostrarError("establecerCamposDeTablaConPosibilidadDeAgregar", Ex.toString());
        }
        return false;
    }

    /**
     * mostrarError
     *
     * @param metodo String
     * @param mensaje String
     */
    protected abstract void mostrarError(String metodo, String mensaje);

    /**
     * getRegistrosAgregados
     *
     * @return HashMap
     */
    public HashMap getRegistrosAgregados()
    {
        return conjuntoDeRegistrosAgregados;
    }

    /**
     * Pasa a ser cierto el discriminante para reglas de totales e impedira salte las
     * reglas de totales.<br>
     * El Método equivalente una vez saltaron las reglas de totales es:<br>
     * <code>
     * desestablecerDiscriminanteParaReglasDeTotales()
     * </code>
     */
    public void establecerDiscriminanteParaReglasDeTotales()
    {
        saltarReglasdeTotales = true;
    }

    /**
     * Pasa a ser falso el discriminante para reglas de totales y por lo tanto se permitira
     * que salten igualmente las reglas de totales cuando sea necesario.
     * El Método equivalente usado para impedir saltar las reglas de totales es:<br>
     * <code>
     * establecerDiscriminanteParaReglasDeTotales()
     * </code>
     */
    public void desestablecerDiscriminanteParaReglasDeTotales()
    {
        saltarReglasdeTotales = false;
    }

    /**
     * Lanza las validaciones de registro.
     *
     * @param Errores ArrayList
     * @param NombreTabla String
     * @return boolean
     */
    protected boolean hacerSaltaReglasDeRegistro(String NombreTabla, ArrayList Errores)
    {
       //Guardo el estado anterior
       int tipoReglaBusquedaAnterior = prvMotor.getTipoReglaBusqueda();
       int estadoAnterior = prvMotor.getUsarCacheSinEscribirOD();


        try{
            int rrI = 0,
               reI = 0;
            //Se ejecutan las reglas de registro correspondientes.
            //Buscamos la relación de reglas correspondiente para no tener que buscarlas para cada
            //registro que se añade.
            if(reglasRegistro != null)
            {
               // The rule list is cached by table name so a run of records from the same table
               // searches reglasRegistro only once.
               if(cacheNombreUltimaReglaRegistro.compareToIgnoreCase(NombreTabla) != 0)
               {
                  cacheNombreUltimaReglaRegistro = NombreTabla;
                  // If no entry matches, the cache stays an empty list and the loop below runs no
                  // rules for that table.
                  cacheReglasRegistro            = null;
                  cacheReglasRegistro            = new ArrayList();

                  //Buscamos las reglas para esa tabla.
                  for(rrI = 0; rrI < reglasRegistro.size(); rrI += 2)
                  {
                     if(reglasRegistro.get(rrI).toString().compareToIgnoreCase(NombreTabla) == 0)
                     {
                           cacheReglasRegistro = (ArrayList)reglasRegistro.get(rrI + 1);
                           break;
                     }
                  }
               }

               //Lanzo las reglas de registro.
               prvMotor.setUsarCacheSinEscribirOD(0);

               for(reI = 0; reI < cacheReglasRegistro.size(); reI++)
               {
                  // Each rule is checked twice, first as warnings (J == 0 forces warnings in
                  // CapturaErroresMotor) and then as registry errors.
                  for(int J = 0; J < 2; J++)
                  {
                    if(J == 0)
                    {
                        prvMotor.setTipoReglaBusqueda(TipoValidacionReglas.DispararReglasWarning);
                    }
                    else

                    {
                      prvMotor.setTipoReglaBusqueda(
                      TipoValidacionReglas.DispararReglasRegistro);
                    }
                    prvMotor.chequear(cacheReglasRegistro.get(reI).toString(), false);
                    if (!CapturaErroresMotor(prvMotor.getListaErroresEnReglas(),
                                             "Regla de Registro", J == 0,
                                             true))
                    {
                      return false;
                    }
                  }
              }
            }
            return true;
        }
        catch (Exception Ex)
        {
            mostrarError("hacerSaltaReglasDeRegistro", Ex.toString());

        }finally{
            //Establecemos el estado anterior.
            prvMotor.setUsarCacheSinEscribirOD(estadoAnterior);
            prvMotor.setTipoReglaBusqueda(tipoReglaBusquedaAnterior);
        }
        return false;
    }

    /**
     * vaciarPilaReglasRegistro
     *
     * @param Errores ArrayList
     * @param HastaTabla String
     * @return boolean
     */
    protected boolean vaciarPilaReglasRegistro(ArrayList Errores,
                                               String HastaTabla)
    {
        try{
           boolean parar = false;

           // Empty HastaTabla drains the whole stack; a non-empty one stops at the first matching
           // table counting from the top.
           while( ListaTablasParaRegRegistro.size() > 0)
           {
              if(HastaTabla.length() > 0)
              {
                 // ListaTablasParaRegRegistro is a stack of triples (table name, rules flag, file
                 // line); size()-3 is the top table name, size()-2 its flag ("1" means registry
                 // rules should run, "0" means an error was already recorded), size()-1 the line
                 // to report.
                 if(HastaTabla.compareToIgnoreCase(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 3).toString()) == 0)
                 {
                   parar = true;
                 }
              }

              if(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 2).toString().compareToIgnoreCase("1") == 0 )
              {
                 if(!hacerSaltaReglasDeRegistro(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 3).toString(),
                                                Errores))
                 {
                   return false;
                 }
              }
              // When the target table is reached it is left on the stack so the caller can reset
              // its flag and line instead of pushing it again.
              if(parar)
              {
                 return true;
              }

              // Pops one whole triple; removing fewer than three would shift every later
              // size()-3/-2/-1 lookup onto the wrong field.
              ListaTablasParaRegRegistro.remove(ListaTablasParaRegRegistro.size() - 1);
              ListaTablasParaRegRegistro.remove(ListaTablasParaRegRegistro.size() - 1);
              ListaTablasParaRegRegistro.remove(ListaTablasParaRegRegistro.size() - 1);
            }
            return true;
        }
        catch (Exception Ex)
        {
            mostrarError("vaciarPilaReglasRegistro", Ex.toString());
        }
        return false;
    }

    /**
     * vaciarPilaReglasRegistro
     *
     * @param Errores ArrayList
     * @return boolean
     */
    protected boolean vaciarPilaReglasRegistro(ArrayList Errores)
    {
        try{
           return vaciarPilaReglasRegistro(Errores, "");
        }
        catch (Exception Ex)
        {
            mostrarError("vaciarPilaReglasRegistro", Ex.toString());
        }
        return false;
    }

    /**
     * Estima si la tabla que se tiene en proceso ha terminado de ser procesada y por
     * lo tanto procede a comprobar las reglas de registro para esa tabla.
     * Si detecta que la siguiente tabla a procesar no es hija de la tabla que se
     * tiene procesando ejecuta las reglas de registro de esta y el padre de la misma
     * y solo ejecutará las del padre de la hija que se va a procesar como siguiente.
     *
     * @param NombreTablaActual String
     * @param Errores ArrayList
     * @param estadoAnteriorMotor int
     * @param LineaFichero String
     * @return boolean
     */
    protected boolean estimarSiSeHacenSaltarReglasDeRegistro(String NombreTablaActual,
      ArrayList     Errores,
      int           estadoAnteriorMotor,
      String LineaFichero)
    {
        try{
           if(ListaTablasParaRegRegistro.size() == 0)
           {
             //Es el primero
             ListaTablasParaRegRegistro.add(NombreTablaActual);
             ListaTablasParaRegRegistro.add("1");
             ListaTablasParaRegRegistro.add(LineaFichero);
           }
           else
           {

              // Same table as the top of the stack: a sibling record of the same table follows, so
              // the previous record's registry rules run now and the triple is reused for the new
              // line.
              if(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 3).toString().compareToIgnoreCase(NombreTablaActual) == 0)
              {
                  //Son tablas consecutivas.
                  //Ejecuto las reglas de la tabla anterior.
                  if(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 2).toString().compareToIgnoreCase("1") == 0)
                  {
                    if(!hacerSaltaReglasDeRegistro(NombreTablaActual, Errores))
                    {
                      return false;
                    }
                  }
                  ListaTablasParaRegRegistro.set(ListaTablasParaRegRegistro.size() - 2, "1");
                  ListaTablasParaRegRegistro.set(ListaTablasParaRegRegistro.size() - 1, LineaFichero);
              }
              else
              {
                  //No son tablas consecutivas.
                 NodoTemporal = ArbolDelMotor.buscaHijo(ListaTablasParaRegRegistro.get(ListaTablasParaRegRegistro.size() - 3).toString());
                 // The next table is the parent of the top one: pending children are drained down
                 // to that parent before it takes the new line; otherwise the new table is treated
                 // as a child and pushed.
                 if(NodoTemporal.getParent().getNombreNodo().compareToIgnoreCase(NombreTablaActual)== 0)
                 {
                   if(!vaciarPilaReglasRegistro(Errores, NombreTablaActual))
                   {
                     return false;
                   }
                   ListaTablasParaRegRegistro.set(ListaTablasParaRegRegistro.size() - 2, "1");
                   ListaTablasParaRegRegistro.set(ListaTablasParaRegRegistro.size() - 1, LineaFichero);
                 }
                 else
                 {
                   ListaTablasParaRegRegistro.add(NombreTablaActual);
                   ListaTablasParaRegRegistro.add("1");
                   ListaTablasParaRegRegistro.add(LineaFichero);
                 }
              }
          }
          return true;
        }
        catch (Exception Ex)
        {
          mostrarError("estimarSiSeHacenSaltarReglasDeRegistro", Ex.toString());
        }
        return false;
    }

    /**
     * reglasDeValidacion
     *
     * @return boolean
     */
    public boolean reglasDeValidacion()
    {
       boolean devolver = false;

      // Motor state is saved before the try so the finally block can restore it whatever path is
      // taken.
      estadoAnteriorMotor = prvMotor.getUsarCacheSinEscribirOD();
      tiposReglaDispararAnterior = prvMotor.getTipoReglaBusqueda();
      discriminanteAnterior = prvMotor.getDiscriminante();

      try{
          //Reseteamos el control de fin por cancelación.
          gestorFichero.fueCancelado = false;
          superoNumeroMaximoErrores = false;
          Correcto = true;
          gestorFichero.errClear();
          // Throws before any state is prepared; the catch then rolls back and reports the missing
          // translations manager.
          if(Gestor == null)
          {
            throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
          }

          Errores = null;

          ListaTablasParaRegRegistro = null;
          //Preparamos la pila de tablas para las reglas de registro.
          ListaTablasParaRegRegistro = new ArrayList();

          inicializaciones = Gestor.getCamposInicializacionTablas();
          if(inicializaciones == null)
          {
             inicializaciones = new HashMap();
          }

          tablasFlush = new ArrayList();

          reglasRegistro = Gestor.getReglasRegistro();

          conjuntoDeRegistrosAgregados = new HashMap();

          //Evitamos que se escriban los datos en las tablas mientras se esten comprobando las
          //reglas de validacion.
          prvMotor.setUsarCacheSinEscribirOD(1);
          prvMotor.setTipoReglaBusqueda(TipoValidacionReglas.DispararLasReglasValidacionYOperacion);

          // Discriminant "T" is only set when the totals flag is on; the previous value is
          // restored in catch and finally.
          if(saltarReglasdeTotales)
          {
             prvMotor.setDiscriminante("T");
          }

          recorridoFicheroReglasValidacion();

          // An empty exception list is passed before the final drain so no table is excluded from
          // flushing.
          tablasFlush.clear();
          prvMotor.setflushCacheExcept(tablasFlush);

          //Guardar los cambios
          if(!vaciarPilaReglasRegistro(Errores))
          {
            origenDatos.rollBack(true);
            return false;
          }
          // Cache mode is restored before commitDataBase so the commit writes through to the data
          // source.
          prvMotor.setUsarCacheSinEscribirOD(estadoAnteriorMotor);
          prvMotor.commitDataBase();
          devolver = Correcto;
          return devolver;
       }catch (Exception Ex)
       {
         // "CORTAR EJECUCION SIN MAS" is the internal stop signal raised after rollback or
         // reaching the error limit; it skips the second rollback and error report.
         if(!"CORTAR EJECUCION SIN MAS".equalsIgnoreCase(Ex.getMessage()))
         {
             prvMotor.setDiscriminante(discriminanteAnterior);
             origenDatos.rollBack(true);
             gestorFichero.clearRegistrosImportados();
             gestorFichero.clearTotales();
             mostrarError("reglasDeValidacion", Ex.toString());
          }
          return false;
       } finally
       {
         prvMotor.setflushCacheExcept(null);
         prvMotor.setUsarCacheSinEscribirOD(estadoAnteriorMotor);
         prvMotor.setDiscriminante(discriminanteAnterior);
         prvMotor.setTipoReglaBusqueda(tiposReglaDispararAnterior);
         ListaTablasParaRegRegistro.clear();

         //Limpio la cache despues de las validaciones
         boolean estadoAnteriorCache = origenDatos.getcacheOrigenDatosHabilitada();
         // Turning the cache off and back on only when it was on, leaving it enabled afterwards,
         // as a way to empty it after validation.
         if(estadoAnteriorCache)
         {
           origenDatos.setcacheOrigenDatosHabilitada(false);
           origenDatos.setcacheOrigenDatosHabilitada(estadoAnteriorCache);
         }
       }
    }

    /**
     * partidaModificada
     *
     * @param Campo String
     * @param Valor String
     * @return boolean
     */
    protected boolean partidaModificada(String Campo, String Valor)
    {
      // An indexed field name such as "CAMPO(3)" becomes "CAMPO" before being passed to the motor;
      // a name ending in ")" without "(" throws.
      if(Campo.endsWith(")"))
      {
        Campo = Campo.substring(0, Campo.indexOf("("));
      }

      return prvMotor.partidaModificada(Campo, Valor);
    }

    /**
     * ejecutarInicializaciones
     *
     * @param nombreTabla String
     * @param esFinalizacion boolean
     * @return boolean
     */
    protected boolean ejecutarInicializaciones(String nombreTabla,
                                               boolean esFinalizacion)
    {
      ArrayList ErroresDelMotor = null;
      ArrayList temporalArrayList = null;
      int m;
      try
      {

			  ErroresDelMotor = new ArrayList();
			  //Ejecuto las inicializaciones correspondientes a la tabla especificada.
			  temporalArrayList = null;
			  // Initializations are stored per table as (field, value) pairs, hence the step of
			  // two; tables without entries do nothing.
			  temporalArrayList = (ArrayList)inicializaciones.get( nombreTabla );

			  if( temporalArrayList != null )
			  {
				  for( m = 0; m < temporalArrayList.size(); m += 2 )
				  {
					  if( esFinalizacion )
					  {
	  					// In finalization mode deferred writing is switched to 0 for each field
	  					// set and the previous value is put back in finally.
	  					int differedWrite = 0;

	  					try
	  					{
		    				differedWrite = ((IOrigenDatos)(prvMotor.getGestorPrincipal().getClass("ClaseOrigenDatos"))).getDifferedWrite();
		    			} catch( Exception exDiferido )
  						{
    						mostrarError( "ejecutarInicializaciones", "No se puede cambiar propiedad del origen de datos" );
    						ErroresDelMotor = null;
    						// If the deferred-write setting cannot be read, the method reports and
    						// returns true, skipping the remaining initializations without failing
    						// the run.
    						return true;
  						}

  						try
    					{
	  						((IOrigenDatos)(prvMotor.getGestorPrincipal().getClass("ClaseOrigenDatos"))).setDifferedWrite( 0 );
	  						((IPuenteOperacionesConDatos)(prvMotor.getGestorPrincipal().getClass("ClasePuenteOperacionesConDatos"))).establecerPartida( temporalArrayList.get(m).toString().toUpperCase(), temporalArrayList.get(m+1).toString());
        				} catch( Exception exPartida )
        				{
							// A field that cannot be set is only reported; the loop continues with
							// the next pair.
							mostrarError( "ejecutarInicializaciones", new StringBuffer( "No se pudo establecer la partida " ).append( temporalArrayList.get(m).toString().toUpperCase() ).toString() );
		  				} finally
		  				{
	  						((IOrigenDatos)(prvMotor.getGestorPrincipal().getClass("ClaseOrigenDatos"))).setDifferedWrite( differedWrite );
	  					}
					  }
					  else
					  {
  						//Se obtiene la partida a aplicar.
  						ErroresDelMotor = null;
                          if(!partidaModificada(temporalArrayList.get(m).toString().toUpperCase(), temporalArrayList.get(m+1).toString()) )
  						{
    						ErroresDelMotor = prvMotor.getListaErroresEnReglas();
  						}
	  					if( !CapturaErroresMotor( ErroresDelMotor, temporalArrayList.get(m).toString().toUpperCase(), false, false ))
	  					{
    						origenDatos.rollBack(true);
    						ErroresDelMotor = null;
    						return false;
	  					}
					  }
				  }//fin for.
			  }//fin if temporalArrayList != null.
        return true;
      }
      catch(Exception Ex)
      {
        mostrarError("ejecutarInicializaciones",Ex.toString());
      }
      finally
      {
        ErroresDelMotor = null;
      }
      return false;
    }

    /**
     * esUnCampoAgregado
     *
     * @param NombreTabla String
     * @param Campos ArrayList
     * @param ListaTablas ArrayList
     * @param I int
     * @throws Exception
     * @return boolean
     */
    protected boolean esUnCampoAgregado(String NombreTabla, ArrayList Campos,
                                                     ArrayList ListaTablas, int I)
                                                     throws Exception
    {

        //1: Campos Agregados
        boolean esCampoAgregado = false;

        {
                //Se ha de comprobar si el registro es un campo agregado unico o no.
                //1- Se obtienen del registro los campos que deben verificarse para ver si es un registro unico.
              ArrayList camposAgregadoRegistros = null;
              // Keys are stored upper-cased by establecerCamposDeTablaConPosibilidadDeAgregar, so
              // NombreTabla must already be upper case to find them.
              camposAgregadoRegistros = (ArrayList)this.listaCamposTablaRegistrosAgregar.get(NombreTabla);

              if(camposAgregadoRegistros != null && camposAgregadoRegistros.size() > 0)
              {
                //Comprobamos si los campos de comparacion vienen todos en el registro
                for(int J = 0; J < camposAgregadoRegistros.size(); J++)
                {
                           // The duplicate check only applies if every comparison field is present
                           // in the record; one missing field disables it.
                           if(Campos.indexOf(camposAgregadoRegistros.get(J).toString()) == -1)
                           {
                                esCampoAgregado = false;
                                break;
                           }
                           else
                           {
                                esCampoAgregado = true;
                            }
                    }

                   //Si el registro es un campo de comparacion se compara con los datos que exiten en la tabla.
                   if(esCampoAgregado)
                   {
                              // Se hace una lectura secuencial de la tabla y se comprueba si al menos
                              // un registro coincide en todos los campos con los del registro que se
                              // quiere agregar para marcarlo como warning.
                            long Actual = prvMotor.moveFirst(NombreTabla);
                            long Anterior = 0;
                            HashMap CamposMotor = null;

                            esCampoAgregado = false;

                            // The scan ends when moveNext returns the same position as before,
                            // taken as the end of the table.
                            while( Actual != Anterior)
                          {
                              CamposMotor = prvMotor.obtenerRegistroDatosTabla(NombreTabla);

                              for(int J = 0; J < camposAgregadoRegistros.size(); J++)
                              {
                                  //Se comprueban los campos de la tabla.
                                  esCampoAgregado = FuncionesUtiles.Object2String(CamposMotor.get(camposAgregadoRegistros.get(J).toString())).compareToIgnoreCase(FuncionesUtiles.Object2String(Campos.get(Campos.indexOf(camposAgregadoRegistros.get(J).toString()) + 1).toString()))== 0;
                                  if(!esCampoAgregado)
                                  {
                                      break;
                                  }
                              }

                              if(esCampoAgregado)
                              {
                                          //Si llega aqui es porque hubo un registro identico y el registro que se iba a añadir ya estaba agregado.
                                          //Solo se muestra un warning.

                                          String Warning = (String)((HashMap)ListaTablas.get(I + 1)).get("WARNINGAGREGADO");
                                          if(Warning != null)
                                          {
                                              gestorFichero.addWarning(getLineaFichero(), Warning);
                                              if(gestorFichero.errCount() >= gestorFichero.getMaxErrores())
                                              {
                                                  superoNumeroMaximoErrores = true;
                                                  // Reaching the error limit aborts the whole run with
                                                  // the stop signal handled in reglasDeValidacion.
                                                  throw new Exception("CORTAR EJECUCION SIN MAS");
                                              }
                                          }
                                          break;
                              }
                              Anterior = Actual;
                              Actual = prvMotor.moveNext(ListaTablas.get(I).toString());
                         }
                  }
              }
          }
          //2

          //Se ha de comprobar si el registro posee un warning porque es unico.
          if(!(FuncionesUtiles.Object2String(Gestor.getTabla(ListaTablas.get(I).toString().toUpperCase()).get("WARNINGREGISTROUNICO")).compareToIgnoreCase("") == 0) && prvMotor.recordCount(ListaTablas.get(I).toString().toUpperCase()) > 0)
          {
                esCampoAgregado = true;
                String Warning = Gestor.getTabla(ListaTablas.get(I).toString().toUpperCase()).get("WARNINGREGISTROUNICO").toString();
                if(Warning != null)
                {
                      gestorFichero.addWarning(getLineaFichero(), Warning);
                      if(gestorFichero.errCount() >= gestorFichero.getMaxErrores())
                      {
                          superoNumeroMaximoErrores = true;
                          throw new Exception("CORTAR EJECUCION SIN MAS");
                      }
                }
         }
        return esCampoAgregado;
    }

    /**
     * Devuelve la coletilla de warning "1" para campos con valores automáticos que hayan sido modificados.
     *
     * @param ColetillaWarning String
     * @param Campo String
     * @throws Exception
     * @return String
     */
    protected String examinarCasoEspecialValoresAutomaticos(
        String ColetillaWarning, String Campo) throws Exception
    {
        RegEntrada Re = gestorConfiguracion.getEntrada(Campo);

        if(Re == null)
        {
            throw new Exception(new StringBuffer("No encuentro Entrada : ").append(Campo).toString());
        }

        // Cadena and Logico are compared as text; the later Logico branch is never reached because
        // this one matches first.
        if(Re.getTipoDato().compareToIgnoreCase("Cadena") == 0 || Re.getTipoDato().compareToIgnoreCase("Logico") == 0)
        {
            // ColetillaWarning becomes "1" only when the current value differs from the configured
            // initial value and a transformations class exists; otherwise the incoming suffix is
            // returned unchanged.
            if(!(prvMotor.obtenerPartida(Campo).toString().compareToIgnoreCase(Re.getValorInicial()) == 0) &&
               gestorFichero.getClaseTransformaciones() != null)
            {
                ColetillaWarning = "1";
            }
        }

        else if(Re.getTipoDato().compareToIgnoreCase("Entero") == 0)
        {
            // Non-numeric values throw NumberFormatException, which propagates to the caller.
            if(!(new Integer(prvMotor.obtenerPartida(Campo).toString()).intValue() == new Integer(Re.getValorInicial()).intValue()) &&
               gestorFichero.getClaseTransformaciones() != null)
            {
                ColetillaWarning = "1";
            }
        }

        else if(Re.getTipoDato().compareToIgnoreCase("Doble") == 0)
        {
            if(!(new Double(prvMotor.obtenerPartida(Campo).toString()).doubleValue() == new Double(Re.getValorInicial()).doubleValue()) &&
               gestorFichero.getClaseTransformaciones() != null)
            {
                ColetillaWarning = "1";
            }
        }

        else if(Re.getTipoDato().compareToIgnoreCase("Logico") == 0)
        {
            if(!(new Boolean(prvMotor.obtenerPartida(Campo).toString()).booleanValue() == new Boolean(Re.getValorInicial()).booleanValue()) &&
               gestorFichero.getClaseTransformaciones() != null)
            {
                ColetillaWarning = "1";
            }
        }

        return ColetillaWarning;
    }

    /**
     * Transformaciones <b>RVAntesQue</b> definen campos dependientes, es decir, campos que al ser formados seran usados por otros campos.<br><br>
     * Este método ordena los campos de forma que los campos dependientes se sitúen en primer lugar.
     *
     * @param camposOrdenadosSegunTransXXX ArrayList
     * @return ArrayList
     */
    private ArrayList ordenaCamposTransXXXSegunDependencias( ArrayList camposOrdenadosSegunTransXXX )
    {
      try
      {
        int i, j;
        String RVAntesQue = "";
        // Works on a clone so the caller's list is untouched; on any failure the original order is
        // returned.
        ArrayList listaOrdenada = (ArrayList)camposOrdenadosSegunTransXXX.clone();
        boolean huboCambios = true;

        boolean encontrado = false;

        // After each move the scan restarts from the start, so the loop ends only after a full
        // pass with no move; two fields each requiring to precede the other would loop without
        // end.
        while( huboCambios == true )
        {
          huboCambios = false;
          for( i = 0; i < listaOrdenada.size(); i += 2 )
          {
            if( listaOrdenada.get(i).toString().length() > 0 )
            {
              try
              {
                RVAntesQue = ((HashMap)listaOrdenada.get(i+1)).get("RVANTESQUE").toString();
              } catch(Exception Ex)
              {
                RVAntesQue = "";
              }

              if( RVAntesQue.length() > 0 )
              {
                // Nothing is moved when the required field already sits right after this one.
                if( (i == listaOrdenada.size() - 2) || ((listaOrdenada.get(i+2).toString().compareToIgnoreCase(RVAntesQue) != 0)) )
                {
                  for( j = 0; j < listaOrdenada.size(); )
                  {
                    encontrado = false;
                    if( listaOrdenada.get(j).toString().compareToIgnoreCase(RVAntesQue) == 0 )
                    {
                      encontrado = true;
                      if( i < j )
                      {
                        //no hay que hacer nada.
                      } else
                      {
                        huboCambios = true;
                        // Inserting at j shifts the field at i by two, so after both inserts the
                        // moved pair is at i+2 and i+3 and those are removed.
                        listaOrdenada.add(j,listaOrdenada.get(i));
                        listaOrdenada.add(j+1,listaOrdenada.get(i+2));
                        listaOrdenada.remove(i+2);
                        listaOrdenada.remove(i+2);
                      }
                      break;
                    }
                    j += 2;
                  }
                  if( !encontrado )
                  {
                    // An RVAntesQue naming a field absent from the list aborts the ordering and
                    // returns the original list.
                    throw new Exception( new StringBuffer( "No encuentro entrada " ).append( RVAntesQue ).toString() );
                  }
                }
              }
            }
            if( huboCambios )
            {
              break;
            }
          }
        }
        return listaOrdenada;
      }
      catch( Exception Ex )
      {
        mostrarError( "ordenaCamposTransXXXSegunDependencias", new StringBuffer( "Imposible ordenar campos (RVAntesQue) : " ).append( Ex.toString() ).toString() );
      }
      return camposOrdenadosSegunTransXXX;
    }

    /**
     * hacerSaltarLasReglasAlAñadirRegistroNuevo
     *
     * @param ListaTablas ArrayList
     * @param ListaTablasAdicionales ArrayList
     * @param I int
     * @param Campos ArrayList
     * @throws Exception
     * @return boolean
     */
    protected boolean hacerSaltarLasReglasAlAñadirRegistroNuevo(ArrayList ListaTablas,
                                                                ArrayList ListaTablasAdicionales,
                                                                int I,
                                                                ArrayList Campos) throws Exception{
        int K = 0,
               J = 0;
        HashMap PropCampos = null;
        ArrayList ErroresDelMotor = new ArrayList();

        Errores = new ArrayList();

        ArrayList camposAdicionalesOrdenadosSegunTransXXX = null;
        try
        {
          // The additional table is found by the table's name; a table without one gives index -1
          // and the exception just means no extra fields.
          camposAdicionalesOrdenadosSegunTransXXX = (ArrayList)ListaTablasAdicionales.get(Gestor.getTableAdicionalIndex(ListaTablas.get(I).toString()) + 2);
        }
        catch(Exception e)
        {
          //Sin campos adicionales para la tabla.
        }

        //Se unen los campos de la tabla con los adicionales y se ordenan segun sus dependencias.
        ArrayList camposOrdenadosSegunTransXXX = FuncionesUtiles.concatenaArrayList((ArrayList)ListaTablas.get(I + 2),camposAdicionalesOrdenadosSegunTransXXX);
        camposOrdenadosSegunTransXXX = ordenaCamposTransXXXSegunDependencias(camposOrdenadosSegunTransXXX);

        //Parte que recorre los campos del registro.
        for( K = 0; K < camposOrdenadosSegunTransXXX.size(); K += 2 )
        {
            J = 0;

            // For each ordered field, the matching (name, value) pair in Campos is found; only the
            // first match is processed.
            while(J < Campos.size())
            {
                if(Campos.get(J).toString().compareToIgnoreCase(camposOrdenadosSegunTransXXX.get(K).toString()) != 0)
                {
                  J += 2;
                  continue;
                }

                Errores.clear();

                PropCampos = Gestor.getCampo(Campos.get(J).toString());
                // Empty names and fields flagged NOIMPORTAR are skipped without trying the value.
                if(Campos.get(J).toString().length() != 0 && PropCampos.get("NOIMPORTAR") == null)
                {
                   ColetillaWarning = "";
                   Transf = "";
                   ErroresDelMotor.clear();
                   if(!partidaModificada(Campos.get(J).toString(), formateaValor(Campos.get(J+1).toString(), PropCampos)) )
                   {
                        ErroresDelMotor = prvMotor.getListaErroresEnReglas();
                   }

                   //Si la partida provoca errores se prueban las transformaciones del campo.
                   if(ErroresDelMotor.size() > 0)
                   {
                       // TRANSRV transformations are only tried after the raw value fails; the
                       // first transformed value accepted by the motor supplies the warning
                       // suffix.
                       if(Transf.length() == 0)
                       {
                         if(PropCampos.get("TRANSRV") != null)
                         {
                           Transf = PropCampos.get("TRANSRV").toString();
                         }
                       }
                       if(Transf.length() > 0)
                       {
                         gestorFichero.transfCargaTransformaciones(Campos.get(J+1).toString(),Transf);
                         // ErroresDelMotor still holds the original failure, so a successful
                         // transformation is reported as a warning carrying its suffix rather than
                         // an error.
                         while((Transf = gestorFichero.transfDameSiguienteTransformacion()) != null)
                         {
                             //realizar la partida con la transformación a ver si provoca el error o no.
                             if(partidaModificada(Campos.get(J).toString(), formateaValor(Transf, PropCampos)) )
                             {
                                ColetillaWarning = gestorFichero.transfDameColetilla();
                                break;
                             }
                             else
                             {
                                ColetillaWarning = "";
                             }
                         }

                       }

                   }
                   if(ErroresDelMotor.size() > 0)
                   {
                       ColetillaWarning = examinarCasoEspecialValoresAutomaticos(ColetillaWarning,Campos.get(J).toString());
                   }

                  // Puede ser un warning en otro caso se queda igual.

                    if(!CapturaErroresMotor(ErroresDelMotor, PropCampos.get("LITERAL").toString(), false, false))
                    {
                        origenDatos.rollBack(true);
                        throw new Exception("CORTAR EJECUCION SIN MAS");
                    }
                }
                break;
            }
        }
        camposOrdenadosSegunTransXXX = null;
        return true;
    }

    /**
     * añadirElRegistroAlMotor
     *
     * @param NombreTabla String
     * @throws Exception
     * @return long
     */
    protected long añadirElRegistroAlMotor(String NombreTabla) throws Exception
    {
          return prvMotor.añadirRegistro(NombreTabla);
    }

    /**
     * registroNuevo
     *
     * @param ListaTablas ArrayList
     * @param ListaTablasAdicionales ArrayList
     * @param I int
     * @param Campos ArrayList
     * @throws Exception
     * @return boolean
     */
    protected boolean registroNuevo(ArrayList ListaTablas,
                                    ArrayList ListaTablasAdicionales,
                                    int I,
                                    ArrayList Campos) throws Exception {

        long  IdAdded = 0;
        ArrayList IdsAdded = null;
        String NombreTabla = ListaTablas.get(I).toString();
        // Flushing is first enabled for all tables so the registry rules of previous records see
        // written data.
        tablasFlush.clear();
        prvMotor.setflushCacheExcept(tablasFlush);
        //Se comprueba si se han de ejecutar las reglas de registro de la tabla del registro a ser
        //agregado y la del registro anterior agregado a la tabla que se quiere agregar.

        if(!estimarSiSeHacenSaltarReglasDeRegistro(NombreTabla, Errores, estadoAnteriorMotor, getLineaFichero()))
        {
            origenDatos.rollBack(true);
            throw new Exception("CORTAR EJECUCION SIN MAS");
        }
        tablasFlush.clear();
        // During the new record only its table and its states table stay cached, as the exceptions
        // to the flush.
        tablasFlush.add(NombreTabla);
        tablasFlush.add(gestorConfiguracion.getTabla(NombreTabla).getTablaEstados());
        prvMotor.setflushCacheExcept(tablasFlush);
        //Detecta si se trata de un campo agregado y si ya existe un registro para este no lo inserta.
        if(this.esUnCampoAgregado(NombreTabla, Campos, ListaTablas, I))return true;
        {
            //agregar el registro
            IdAdded = añadirElRegistroAlMotor(ListaTablas.get(I).toString());
            // An id below 1 is treated as an insertion failure.
            if(IdAdded < 1)
            {
               throw new Exception(new StringBuffer("Error al añadir registro ").append(ListaTablas.get(I).toString()).toString());
            }

            //Sumamos 1 a los registros agregados en esta corrida.
            gestorFichero.addRegistroImportado(ListaTablas.get(I).toString().toUpperCase());
            //Añadimos el registro al conjunto de registros agregados.
            IdsAdded = (ArrayList)conjuntoDeRegistrosAgregados.get(ListaTablas.get(I).toString().toUpperCase());

            if(IdsAdded == null)
            {
                IdsAdded = new ArrayList();
            }
            // Ids are collected per upper-cased table name for getRegistrosAgregados.
            IdsAdded.add(new Long(IdAdded));
            conjuntoDeRegistrosAgregados.put(ListaTablas.get(I).toString().toUpperCase(),IdsAdded);
            IdsAdded = null;


            if(!ejecutarInicializaciones(ListaTablas.get(I).toString(), false))
            {
                throw new Exception("CORTAR EJECUCION SIN MAS");
            }

         }
        hacerSaltarLasReglasAlAñadirRegistroNuevo(ListaTablas,ListaTablasAdicionales,I,Campos);

        return prvMotor.flush(ListaTablas.get(I).toString());
    }

    /**
     * recorridoFicheroReglasValidacion
     *
     * @throws Exception
     */
    protected abstract void recorridoFicheroReglasValidacion() throws Exception;

    /**
     * Cancela el proceso de comprobación de datos.
     *
     */
    public void cancelar()
    {
        gestorFichero.cancelar();
    }

    /**
     * CapturaErroresMotor
     *
     * @param Errores ArrayList
     * @param Campo String
     * @param ForzarWarning boolean
     * @param estoyEnReglasDeRegistro boolean
     * @return boolean
     */
    protected boolean CapturaErroresMotor(ArrayList Errores, String Campo, boolean ForzarWarning, boolean estoyEnReglasDeRegistro)
    {
       try{
          // Errores is a flat list of pairs: message at even index and detail at the next, each
          // written to the file's error list.
          if(Errores == null) return true;
          if(Errores.size() == 0) return true;
          String LineaFichero = "";

          for(int K = 0; K < Errores.size(); K+=2)
          {
            //Actualizo la posición del fichero.
            LineaFichero = getLineaFichero();
            // Registry-rule errors are reported on the line stored in the top stack triple, not
            // the current file line.
            if(estoyEnReglasDeRegistro && ListaTablasParaRegRegistro != null)
            {
              LineaFichero = ListaTablasParaRegRegistro.get(
                  ListaTablasParaRegRegistro.size() - 1).toString();
            }

            // With no warning suffix and no forced warning the entry counts as an error and marks
            // the top table's flag "0" so its registry rules are skipped.
            if(ColetillaWarning.length() == 0 && !ForzarWarning)
            {
                if (!estoyEnReglasDeRegistro && ListaTablasParaRegRegistro != null)
                {
                    ListaTablasParaRegRegistro.set(
                        ListaTablasParaRegRegistro.size() - 2, "0");
                }
                Correcto = false;
              //add error
              gestorFichero.addError(LineaFichero, Errores.get(K).toString());
              gestorFichero.addError(LineaFichero, Errores.get(K + 1).toString(), false);

            }else
            {
              //add warning
              gestorFichero.addWarning(LineaFichero, Errores.get(K).toString() + ColetillaWarning);
            }
            // The limit counts errors only after each pair is added; hitting it clears the
            // imported-record counts and returns false.
            if(gestorFichero.errCount() >= gestorFichero.getMaxErrores())
            {
                superoNumeroMaximoErrores = true;
                gestorFichero.clearRegistrosImportados();
                return false;
            }
          }
         return true;
        }
        catch (Exception Ex)
        {
          mostrarError("CapturaErroresMotor", Ex.toString());
        }
        gestorFichero.clearRegistrosImportados();
        return false;
    }

        /**
         * formateaValor
         *
         * @param Valor String
         * @param Propiedades HashMap
         * @return String
         */
        protected String formateaValor(
            String Valor, HashMap Propiedades) {
            try {
                String Res = Valor;
                String TipoDato = "";

                try {
                    TipoDato = Gestor.traduceCadena(Propiedades.get("TIPODATO").toString());
                } catch (Exception Ex) {
                    // A field without TIPODATO, or one that cannot be translated, keeps the raw
                    // value.
                    return Res;
                }

                // TIPODATO values: "VALORES..." maps the raw value through ':'-separated
                // "code=value" pairs; "CTE" with four leading characters dropped gives a constant;
                // "FUNCION" with eight dropped names "class,method,args...".
                if (TipoDato.toUpperCase().indexOf("VALORES") == 0) {
                    String[] p = StringUtility.split(TipoDato,":");
                    for (int I = 0; I < p.length; I++) {
                        String[] q = StringUtility.split(p[I],"=");
                        if (q.length == 2) {
                            if (Valor.compareTo(FuncionesUtiles.
                                                desCodificaCadena(q[0])) == 0) {
                                // Unmatched values in the VALORES list are returned unchanged.
                                Res = FuncionesUtiles.desCodificaCadena(q[1]);
                                break;
                            }
                        }
                    }
                } else if (TipoDato.toUpperCase().indexOf("CTE") == 0) {
                    Res = FuncionesUtiles.desCodificaCadena(TipoDato.substring(4));
                } else if (TipoDato.toUpperCase().indexOf("FUNCION") == 0) {
                    Res = this.ejecutaMetodoDeClase(TipoDato.substring(8).split(","),Valor);
                }
                return Res;
            } catch (Exception E) {
                mostrarError("formateaValor", E.toString());
            }
            return Valor;
        }
        
        /**
         * ejecutaMetodoDeClase
         *
         * @param parametros String[]
         * @param Valor String
         * @return String
         */
        private String ejecutaMetodoDeClase(String[] parametros, String Valor) {
          Object cls = null;
          ArrayList claseAInvocar = null;
          Method metodo = null;
          String nombreMetodo = "";
          String nombreClase = "";
          ArrayList param = null;

          try {
              nombreClase = parametros[0];
              nombreMetodo = parametros[1];

              // buscar en cache
              if (cacheClasesParaFunciones == null)
              {
                cacheClasesParaFunciones = new HashMap();
              }                 

              // The invoked method must take (String, Object[]); extra arguments after class and
              // method are passed as the array.
              Class[] parametrosClase = new Class[] {String.class, Object[].class};
              claseAInvocar = (ArrayList)cacheClasesParaFunciones.get(nombreClase.toUpperCase());
              if (claseAInvocar == null) {
                //Cargo la clase si todavía no lo está.
                cls = GeneradorDinamicoClases.loadClassFromJarFile(gestorFichero.getRutaJar(), nombreClase);
                if (cls == null) {
                  throw new Exception("Imposible encontrar clase");
                }

                //El método de referencia para llamar a otros métodos
                try {
                  // The method is looked up on cls.getClass(), the runtime class of the loaded
                  // object.
                  metodo = cls.getClass().getMethod(nombreMetodo,parametrosClase);
                } catch (Exception Ex)
                {
                  throw new Exception("Imposible encontrar m\u00e9todo");
                }
              }
              else {
                cls = claseAInvocar.get(0);
                if (cls == null)
                {
                  throw new Exception("Imposible encontrar clase");
                }
                //La referencia del método ya está establecida
                metodo = (Method)claseAInvocar.get(1);
                if (metodo == null) {
                  throw new Exception("Imposible encontrar m\u00e9todo");
                }
              }

            param = new ArrayList();
              for (int i = 2; i < parametros.length; i++) {
                  param.add(parametros[i]);
              }
              //Ejecuto el método de la clase encontrado.
            try {
              Valor = metodo.invoke(cls,Valor,param.toArray()).
                  toString();
            } catch (Exception Ex) {
              // A failed invocation returns null as the formatted value, not the input.
              Valor = null;
            }
            param = null;

            //Se incluyen en caché
            if (claseAInvocar == null) {
              claseAInvocar = new ArrayList();
              claseAInvocar.add(cls);
              claseAInvocar.add(metodo);

              cacheClasesParaFunciones.put(nombreClase.toUpperCase(), claseAInvocar);
            }
          } catch (Exception Ex) {
              mostrarError("ejecutaMetodoDeClase",
                           new StringBuffer("\"").
                           append(nombreClase).append(".").
                           append(nombreMetodo).
                           append("()\" : ").append(Ex.toString()).toString());
          }
          return Valor;
        }
}
