package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.GestionFicheros.Importacion.IReglasValidacion;
import com.selbezo.Motor.IMotor;
import com.selbezo.Motor.IMotorGestionFicheros;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Validation pass that reads a BOE-layout text file record by record, cuts each record into
 * fixed-width fields and passes them to registroNuevo for insertion.
 */
public class ReglasValidacion extends CodigoComun implements IReglasValidacion
{
  /**
  *This method is the constructor of ReglasValidacion Class.
  **/

  public ReglasValidacion(IGestorFicheros GestorFichero, IMotor motor)
  {
    super ((GestorFicheros) GestorFichero);
    try
    {
      // The engine passed in must implement IMotorGestionFicheros; if not, the cast throws and the
      // failure is only logged, so the object is left without an engine or data tree.
      prvMotor = (IMotorGestionFicheros)motor;
      ArbolDelMotor = prvMotor.getArbolDatos();
      ListaTablasParaRegRegistro = new ArrayList();
      gestorFichero.errClear();//inicia la lista
    } catch (Exception Ex)
    {
      mostrarError("Constructor",Ex.toString());
    }
  }
  protected void mostrarError(String Funcion,String Error)
  {
    GestorLog.mostrarERROR(new StringBuffer("ReglasValidacion::").append(Funcion).append(" : ").append(Error).toString());
   }
  private String formateoADecimales(String Valor,Object Decimales)
  {
    try
    {
      int NumDecimales = 0;
      // An empty string cannot be turned into a number, so it is handed back unchanged.
      if (Valor== ""){return Valor;}
      if ((Decimales!=null) & (Decimales != "")) {NumDecimales = (new Integer(Decimales.toString())).intValue();}
      String Res = Valor;
      // With no decimals the digits are parsed as a long, which drops leading zeros: "000123"
      // becomes "123".
      if (NumDecimales == 0) {return (new Long(Valor)).toString();}
      // At least one digit has to be left for the integer part, so the number of decimals must be
      // smaller than the length.
      if (NumDecimales > (Valor.length()-1))
      {
        mostrarError("formateoADecimales",new StringBuffer("Error, demasiados decimales solicitados Valor = ").append(Valor).append(" Decimales = ").append(NumDecimales).toString());
        return Valor;
      }
      // The point goes in before the last NumDecimales digits, then Double drops padding:
      // "0012345" with 2 decimals becomes "00123.45" and then "123.45".
      Res = Valor.substring(0,Valor.length()-NumDecimales) + "." + Valor.substring(Valor.length()-NumDecimales);
      return (new Double(Res)).toString();
    } catch (Exception E)
    {
      mostrarError("formateoADecimales",E.toString());
      return Valor;
    }
  }
  protected String formateaValor(String Valor,HashMap Propiedades)
  {
    try
    {
      String Res = super.formateaValor(Valor,Propiedades);
      // If the shared formatting changed the value it is final; only values it left untouched get
      // the type-specific handling below.
      if (Res.compareTo(Valor)!=0) {return Res;}

      //Tengo que tratar algún caso especial
      String TipoDato = "";

      try
      {
        TipoDato = gestorBOE.traduceCadena(Propiedades.get("TIPODATO").toString());
      }catch (Exception Ex)
      {
        // A field with no TIPODATO, or one that cannot be translated, is returned as it is.
        return Res; //si no hay tipo de dato, devuelvo el valor
      }
      if (TipoDato.compareToIgnoreCase("Num") == 0)
      {
        return formateoADecimales(Valor,Propiedades.get("DECIMALES"));
      }else
      if (TipoDato.toUpperCase().compareToIgnoreCase("NumSigno") == 0)
      {
        // For NumSigno the first character is a sign flag and is not part of the digits; 'N' marks
        // a negative value, so "N00150" with 2 decimals becomes "-1.5".
        Res = formateoADecimales(Valor.substring(1),Propiedades.get("DECIMALES"));
        if (Valor.charAt(0)=='N')
        {
          Res = new StringBuffer("-").append(Res).toString();
        }
      }else
      if (TipoDato.compareToIgnoreCase("FechaInvertida") == 0)
      {
        //En realidad es aaaammdd
        switch (Res.length())
        {
          // Six characters are read as aammdd and eight as aaaammdd, and both come out day first:
          // "20240315" becomes "15032024".
          case 6: Res = Res.substring(4,6) + Res.substring(2,4) + Res.substring(0,2);
                  break;
          case 8: Res = Res.substring(6,8) + Res.substring(4,6) + Res.substring(0,4);
                  break;
          default:
                  // Any other length ends in the outer catch, which logs the problem and returns
                  // the raw value.
                  throw new Exception("Longitud de dato para FechaInvertida no es ni 4 ni 8");
        }
      }else
      {
        // An all-blank text field is stored as an empty string and not as padding.
        if (Valor.trim().length()==0) {return "";}
        Res = StringUtility.rTrim(Res); //Le quito el relleno a la derecha
        // Single quotes are replaced with an acute accent so they can never close a quoted text
        // value later on.
        Res = Res.replaceAll("'","´");
      }

      return Res;
    }catch (Exception E)
    {
      mostrarError("formateaValor",E.toString());
      return Valor;
    }
  }

  /**
  *This method validates the logical rules of the field's format to be loaded.
  *@param FicheroTXT Input file of Asientos to be loaded.
  *@return boolean True if file satisfies the rules otherwise false.
  *
  **/

  public boolean reglasDeValidacion(String FicheroTXT)
  {
    try
    {
      if (gestorBOE == null)
      {
        throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
      }
      // If the file cannot be opened, validation stops right away and the rules are not run.
      if (super.abrirFichero(FicheroTXT)==false) {return false;}
      boolean Res = reglasDeValidacion();
      // The file is closed only after a normal return; if an exception is thrown it stays open.
      super.cerrarFichero();
      return Res;
    }catch (Exception Ex)
    {
      mostrarError("reglasDeValidacion",Ex.toString());
      return false;
    }
  }

  
  protected void recorridoFicheroReglasValidacion()throws Exception
  {
        String cadena = "";
        ArrayList campos =  null;//ArrayList con los nombres y propiedades de los campos de registro.
        HashMap propCampos = null;
        ArrayList listaTablas = gestorBOE.getTablas();//lista de campos de registros
        ArrayList listaTablasAdicionales = gestorBOE.getTablasAuxiliares();

        String cad = "";
        //Cadena a llevar a Asientos Finales
        ArrayList camposTabla = null;
        int  I = 0 ;//Contador de registro de campos
        int J = 0; // Contador de campos
        while ((cadena = super.lineaSiguiente()) != null)
        {//Recorrer el fichero de asientos y cargar en Asientos Intermediarios
            // A cancellation rolls back every insert made so far, then throws to stop the whole
            // pass.
            if (gestorFichero.fueCancelado)
            {
                //acabo todo, debo deshacer los inserts hechos
               ((IOrigenDatos)gp.getClass("ClaseOrigenDatos")).rollBack(true);
               //si hay que deshacerlos tiene que volverlos a generar
               throw new Exception("CORTAR EJECUCION SIN MAS");
            }

            //Las marcas de salto de linea no contienen datos
            if (cadena.compareTo(SaltoDeLinea) != 0)
            {
                // nro de regisro(int), baja(boolean)
                ArrayList ret = identificameTablaDeCadena (cadena);
                if (ret != null)
                {
                  // identificameTablaDeCadena returns the record index first and a flag second;
                  // the flag says whether the first character is a deletion mark that has to be
                  // stripped before the fields.
                  I = new Integer (ret.get(0).toString()).intValue();

                  if(new Boolean(ret.get(1).toString()).booleanValue())
                  {
                      cad = cadena.substring(0,1);

                  }else
                  {
                      cad="";
                  }
                  cadena = super.consumeDeCadena(cadena,cad.length());

                  camposTabla = null;
                  camposTabla = new ArrayList();
                  campos = (ArrayList) listaTablas.get(I+2);//se obtiene la lista de campos del registro I
                  Errores = new ArrayList();
                  propCampos = null;
                  //Para estos registros procedo a recorrer campo a campo

                  for (J=0;J<campos.size();J=J+2)
                  {//Traer en campos el nombre y las caracteristicas del campo J
                    Errores.clear();
                    propCampos = (HashMap) campos.get(J+1);
                    // A line shorter than the sum of the field widths makes substring throw and
                    // ends the pass.
                    cad = cadena.substring(0,(new Integer(propCampos.get("LONGITUD").toString())).intValue());
                    cadena = consumeDeCadena(cadena,cad.length());
                    // Only variables that already exist under this field name are updated; no new
                    // keys are added.
                    if(gestorBOE.getVariables().get(campos.get(J).toString().toUpperCase())!=null){
                       gestorBOE.getVariables().put(campos.get(J).toString().toUpperCase(), cad);
                    }
                    // Fields with no name or marked NOIMPORTAR are cut from the line so the
                    // offsets stay right, but they are not sent to the insert.
                    if (campos.get(J).toString().length()!=0 && propCampos.get("NOIMPORTAR")==null) {
                      camposTabla.add(campos.get(J).toString());
                      camposTabla.add(cad);
                    }
                  }

                  if (gestorFichero.getRutaDatosAdicionales().length() > 0){
                    //buscamos en el array de tablas adicionales si hay que recoger tablas adicionales para esta tabla
                     int accesoDirectoTablaAdicional = gestorBOE.getTableAdicionalIndex(listaTablas.get(I).toString());
                     // A record can have a matching line in the additional data file, and its
                     // fields are added to the same row.
                     if (accesoDirectoTablaAdicional > -1){
                        //cogemos la linea adicional
                        cadena = super.lineaSiguienteAdicional();
                        //OBTENEMOS LOS CAMPOS DE ESTA TABLA
                        //OBTENEMOS EL REGISTRO CON LAS PROPIEDADES
                        campos = (ArrayList) listaTablasAdicionales.get(accesoDirectoTablaAdicional+2);
                        propCampos   = null;
                        for (J = 0;J< campos.size();J = J + 2){
                           propCampos = (HashMap) campos.get(J+1);
                           cad = cadena.substring(0, (new Integer(propCampos.get("LONGITUD").toString())).intValue());
                           cadena = consumeDeCadena(cadena,cad.length());
                           if (campos.get(J).toString().length()!=0 && propCampos.get("NOIMPORTAR")==null)
                           {
                             camposTabla.add(campos.get(J).toString());
                             camposTabla.add(cad);
                           }
                        }
                     }
                  }
                  //Ahora realizar las acciones necesarias con los datos que teneos al ser leidos
                  if (!registroNuevo(listaTablas,listaTablasAdicionales, I, camposTabla))
                  {
                     throw new Exception("Error al insertar registro en la base de datos");
                  }
                  camposTabla = null;
               }
            }
        }
  }
}
