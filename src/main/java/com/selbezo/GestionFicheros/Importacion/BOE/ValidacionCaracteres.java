/*
 * Checks each line of a fixed-width text file field by field against the table definitions held by
 * gestorBOE, and writes every line, possibly corrected, to the intermediate data file.
 * validaCaracteres(String) opens the file, runs the no-argument pass and closes the file;
 * gestorBOE must already be set. During the pass, errors and warnings go to gestorFichero, and the
 * shared flags Correcto and superoNumeroMaximoErrores record the outcome. A line identified as a
 * record can also pull one line from the additional-data file, which is validated but not written.
 */
package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ValidacionCaracteres extends CodigoComun
{
  public ValidacionCaracteres(IGestorFicheros GestorFichero)
  {
    super((GestorFicheros) GestorFichero);
  }
  protected void mostrarError(String Funcion,String Error)
  {
    GestorLog.mostrarERROR(new StringBuffer("ValidacionCaracteres::").append(Funcion).append(" : ").append(Error).toString());
  }
  public boolean validaCaracteres(String FicheroTXT)
  {
    try
    {
      if (gestorBOE == null)
      {
        throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
      }
      // If the file cannot be opened, the method returns false without running the pass or closing
      // anything.
      if (super.abrirFichero(FicheroTXT)==false) {return false;}
      boolean Res = validaCaracteres();
      super.cerrarFichero();

      return Res;
    }catch (Exception Ex)
    {
      mostrarError("validaCaracteres",Ex.toString());
      return false;
    }
  }

  /**
   * Returns true only if every field validated or was repaired by a transformation (counted as a
   * warning); cancellation, reaching the error limit or any exception gives false.
   */
  public boolean validaCaracteres()
  {
    try
    {
      // The flags are reset so that results from a previous run do not carry over into this one.
      gestorFichero.fueCancelado = false;
      this.superoNumeroMaximoErrores = false;
      this.Correcto = true;
      gestorFichero.errClear();//limpia la lista de errores incluidos en  gestorFichero.errores
      if (gestorFichero == null)
      {
        throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
      }
      String Cadena = "";

      //campos de una tabla
      ArrayList Campos = null;
      ArrayList Errores = null;
      HashMap PropCampos = null;

      ArrayList ListaTablas = gestorBOE.getTablas();
      ArrayList ListaTablasAdicionales = gestorBOE.getTablasAuxiliares();
      HashMap Variables = gestorBOE.getVariables();

      String Cad = "";

      String CadenaLeida = "";
      String CadenaAGrabar = "";
      boolean grabarCadenaAGrabar = false;
      String SustitucionLectura = "";

      // Read counts are recorded only if gettotalesLeidos was empty when this run began.
      boolean introducirLeidos = gestorFichero.gettotalesLeidos().size()==0;

      while ((CadenaLeida = super.lineaSiguiente()) != null) {//Recorrer el fichero de asientos y informar del contenido de cada campo

        if (gestorFichero.fueCancelado) {
          return false;
        }

        Cadena = CadenaLeida;
        CadenaAGrabar = "";
        grabarCadenaAGrabar = false;

        if (Cadena.compareTo(SaltoDeLinea) == 0) {
          CadenaAGrabar = Cadena;
        } else {
          // ret holds the table index and a flag; lines it cannot identify fall through with an
          // empty CadenaAGrabar, so they are written unchanged below.
          ArrayList ret = identificameTablaDeCadena(Cadena);
          if (ret != null) {
            int I = (new Integer(ret.get(0).toString())).intValue();
            // When the flag is true, the first character is consumed before the fields and copied
            // to the output unchanged.
            if (new Boolean(ret.get(1).toString()).booleanValue()) {
              Cad = Cadena.substring(0, 1);
            } else {
              Cad = "";
            }
            if(introducirLeidos){
              this.gestorFichero.addRegistroLeido(ListaTablas.get(I).toString().toUpperCase());
            }
            Cadena = super.consumeDeCadena(Cadena, Cad.length());
            CadenaAGrabar += Cad;
            Campos = (ArrayList) ListaTablas.get(I + 2); //se guarda en Campos el listado de campos de registro I
            Errores = new ArrayList();
            PropCampos = null;

            //Para estos registros procedo a recorrer campo a campo
            for (int J = 0; J < Campos.size(); J = J + 2) {
              Errores.clear();
              // SUSTITUCION is read from the translated properties and then removed from the map
              // before the field is validated.
              PropCampos = FuncionesUtiles.traducirTipoCampo((HashMap) Campos.get(J + 1), gestorBOE); //se traduce el tipo de dato
              SustitucionLectura = PropCampos.get("SUSTITUCION").toString();
              PropCampos.remove("SUSTITUCION");
              // The field is cut from the front of the remaining line by its LONGITUD; e.g.
              // "ABC123" with LONGITUD 3 gives Cad "ABC" and leaves "123".
              Cad = Cadena.substring(0, (new Integer(PropCampos.get("LONGITUD").toString())).intValue());
              Cadena = this.consumeDeCadena(Cadena, Cad.length());

              //Parte que guarda en la lista de Variables por su nombre el campo asociado.

              if (Variables.get(Campos.get(J).toString().toUpperCase()) != null) {
                // Only variables that already hold a non-null value are updated, so no new keys
                // are added.
                Variables.put(Campos.get(J).toString().toUpperCase(), Cad);
              }

              //Ahora realizar las acciones necesarias con los datos que teneos al ser leidos
              this.ColetillaWarning = "";
              // NOIMPORTAR equal to "NI VALIDAR", in any case, skips validation and leaves Errores
              // empty.
              if (!(PropCampos.get("NOIMPORTAR") != null
                   && PropCampos.get("NOIMPORTAR").toString().compareToIgnoreCase("NI VALIDAR") == 0)) //se llama al metodo para validar el campo (longitud, flag, etc)
              {
                Errores = gestorBOE.validaCampo(PropCampos, Cad);
              }
              //Lanzar los errores o WARNINGs
              if (Errores.size() > 0) {
                // A transformation chain is built from the data type plus TRANSVC; e.g. TIPODATO
                // "Nif" and TRANSVC "X" give "AJUSTARNIF;X".
                Transf = "";
                if (PropCampos.get("TIPODATO") != null) {
                  Transf = PropCampos.get("TIPODATO").toString();
                  if (Transf.compareToIgnoreCase("An") == 0) {
                    Transf = "MAYUSCULASACENTUADAS;MAYUSCULAS;AJUSTARNOMBRE";
                  } else if (Transf.compareToIgnoreCase("A") == 0) {
                    //AJUSTAR NOMBRE NO ESTA COMO VALIDACION
                    Transf = "MAYUSCULASACENTUADAS;MAYUSCULAS;AJUSTARNOMBRE";
                  } else if (Transf.compareToIgnoreCase("Nif") == 0) {
                    Transf = "AJUSTARNIF";
                  } else {
                    Transf = "";
                  }
                }
                if (PropCampos.get("TRANSVC") != null) {
                  if (Transf.length() > 0) { Transf += ";"; }
                  Transf += PropCampos.get("TRANSVC").toString();
                }
                if (Transf.length() > 0) {
                  this.gestorFichero.transfCargaTransformaciones(Cad, Transf);
                  // Candidate values are tried in order, and the first one that validates without
                  // messages ends the search; Transf keeps that value for the output.
                  while ((Transf = gestorFichero.transfDameSiguienteTransformacion()) != null) {
                    //Validar
                    Warning = gestorBOE.validaCampo(PropCampos, Transf);
                    if (Warning.size() == 0) {
                      this.ColetillaWarning = this.gestorFichero.transfDameColetilla();
                      break;//Conseguido
                    }else{
                      this.ColetillaWarning = "";
                      this.gestorFichero.setValor(Transf);
                    }
                  }
                }
                for (int K = 0; K < Errores.size(); K++) {
                  // With no ColetillaWarning the field failed: each message is logged as an error,
                  // followed by a blank entry. Otherwise it is logged as a warning carrying the
                  // suffix, and the line is marked for rewriting.
                  if (this.ColetillaWarning.length() == 0) {
                    Correcto = false;
                    this.gestorFichero.addError(super.getLineaFichero(), Errores.get(K).toString());
                    this.gestorFichero.addError("", "", false);
                  }else{
                    grabarCadenaAGrabar = true;
                    this.gestorFichero.addWarning(super.getLineaFichero(),
                                                  Errores.get(K).toString() + this.ColetillaWarning);
                  }
                  // The limit is checked after each message, so the pass stops as soon as the
                  // error count reaches getMaxErrores.
                  if (this.gestorFichero.errCount() >= this.gestorFichero.getMaxErrores()) {
                    this.superoNumeroMaximoErrores = true;
                    return false;
                  }
                }
              }
              //Si hubo WARNING se graba el valor transformado; si no, el leido o su sustitucion
              if (this.ColetillaWarning.length() > 0) {
                // The repaired value replaces the original. A non-empty substitution also replaces
                // it and forces the rewrite flag; otherwise the value read is kept.
                CadenaAGrabar += Transf;
              }else if (SustitucionLectura.length()==0){
                CadenaAGrabar += Cad;
              }else{
                CadenaAGrabar += SustitucionLectura;
                grabarCadenaAGrabar = true;
              }
            }
            // Additional lines are read only when an additional-data path is set and this table
            // has an entry in the auxiliary tables.
            if (gestorFichero.getRutaDatosAdicionales().length() > 0) {
              //buscamos en el array de tablas adicionales si hay que recoger tablas adicionales para esta tabla
              int accesoDirectoTablaAdicional = gestorBOE.getTableAdicionalIndex(ListaTablas.get(I).
                                                toString());
              if (accesoDirectoTablaAdicional > -1) {
                //Cogemos la linea adicional y procedemos a validarla
                String CadAdicionales = super.lineaSiguienteAdicional();
                Campos = (ArrayList) ListaTablasAdicionales.get(accesoDirectoTablaAdicional + 2);
                Errores = new ArrayList();
                PropCampos = null;
                //Para estos registros procedo a recorrer campo a campo
                for (int J = 0; J < Campos.size(); J = J + 2) {
                  Errores.clear();
                  // Unlike the main fields, these property maps are used without type translation,
                  // and no transformations are tried.
                  PropCampos = (HashMap) Campos.get(J + 1);
                  Cad = CadAdicionales.substring(0, (new Integer(PropCampos.get("LONGITUD").toString())).intValue());
                  CadAdicionales = super.consumeDeCadena(CadAdicionales, Cad.length());

                  //Ahora realizar las acciones necesarias con los datos que teneos al ser leidos
                  if (!(PropCampos.get("NOIMPORTAR") != null &&
                        PropCampos.get("NOIMPORTAR").toString().compareToIgnoreCase("NI VALIDAR") == 0)) {
                    Errores = gestorBOE.validaCampo(PropCampos, Cad);
                  }

                  //Lanzar los errores
                  if (Errores.size() > 0) {
                    // Any error in additional data fails the run; errors are reported against the
                    // line number in the additional file.
                    Correcto = false;
                    for (int K = 0; K < Errores.size(); K++) {
                      this.gestorFichero.addError(super.getLineaFicheroAdicional(),
                                                  Errores.get(K).toString());
                      gestorFichero.addError("", "", false);
                      if (gestorFichero.errCount() >= gestorFichero.getMaxErrores()) {
                        this.superoNumeroMaximoErrores = true;
                        return false;
                      }
                    }
                  }
                }
              }
            }
          }
        }

        if (CadenaAGrabar == null) {
          continue; //siguiente linea
        }
        // A line-break marker is passed through as a line break; any other line gets the
        // unconsumed tail appended before it is written.
        if (CadenaAGrabar.compareToIgnoreCase(SaltoDeLinea) == 0) {
          this.getgestorFicherosIntermediosDatos().saltoDeLinea(grabarCadenaAGrabar);
        }
        else {
          CadenaAGrabar += Cadena;
          this.getgestorFicherosIntermediosDatos().nuevaLinea(CadenaAGrabar,grabarCadenaAGrabar);
        }
      }
      // A cancellation seen only after the last line still makes the result false.
      if (gestorFichero.fueCancelado) {
        return false;
      }
      return Correcto; //si todo ha ido bien devuelvo cierto
    }catch (Exception Ex)
    {
      mostrarError("validaCaracteres",Ex.toString());
      return false;
    }
  }
  /**
   * Delegates to gestorFichero. The read loop checks fueCancelado before each line and returns
   * false when it is set.
   */
  public void cancelar()
  {
     gestorFichero.cancelar();
  }
  /**
   * This pass performs no rule-validation walk, so the override is empty.
   */
  protected void recorridoFicheroReglasValidacion()throws Exception{

  }
  /**
   * Values are written as read or transformed, with no formatting.
   */
  protected String formateaValor(String Valor,HashMap Propiedades)
  {
    return Valor;
  }
}
