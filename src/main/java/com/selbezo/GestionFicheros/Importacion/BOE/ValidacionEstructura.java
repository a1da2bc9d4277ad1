package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.Utilidades.GestorLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class ValidacionEstructura Clase encargada de realizar la validaci&oacute;n
 *        de la estructura completa de un BOE. Esta clase tiene un funcionamiento
 *        similar a la clase ValidacionPrevia, excepto que adem&aacute;s valida
 *        los campos de cada registro, las secuencias de registros y los
 *        registros adicionales si los hubiera. Esta clase se encarga de almacenar
 *        los errores y warnings validados en el objeto del tipo IGestorFicheros
 *        recibido como par&aacute;metro en su constructor de clase.
 */
public class ValidacionEstructura extends CodigoComun {
  /**
   * Shared sequence checker taken from the file manager in the constructor; every use below checks
   * it for null except borrarSecuencias and agregarSecuencia.
   */
  private ValidacionSecuencias ValSecuencias = null;
  /**
   * Disabled sequence rules keyed "FUNCTION~PARAMETERS", both parts upper-cased, so enabling and
   * disabling ignore case.
   */
  private HashMap ArraySecuenciasDesHabilitadas=new HashMap();
  /**
   * Constructor de la clase, recibe como parametro el gestor de ficheros
   * IGestorFicheros
   * 
   * @param GestorFichero
   *          El objeto tipo IGestorFicheros que ha establecido la validaci&oacute;n
   *          de la estructura
   */
  public ValidacionEstructura(IGestorFicheros GestorFichero) {
    // The cast requires the argument to be a GestorFicheros; any other IGestorFicheros
    // implementation throws ClassCastException here.
    super((GestorFicheros)GestorFichero);
    ValSecuencias = (ValidacionSecuencias)gestorFichero.getClaseValidacionesSecuencia();
  }
  protected void mostrarError(String Funcion, String Error) {
    GestorLog.mostrarERROR("ValidacionEstructura::" + Funcion + " : " + Error);
  }
  /**
   * Realiza la validaci&oacute;n de un fichero
   * 
   * @return Devuelve TRUE si se realiz&oacute; la validaci&oacute;n, FALSE en
   *         caso contrario
   */
  public boolean validaEstructura(String FicheroTXT) {
    try {
      if (gestorBOE == null) throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
      // If validaEstructura() throws, cerrarFichero is skipped, because the exception is caught in
      // validaEstructura() itself and only false comes back.
      if (!super.abrirFichero(FicheroTXT)) return false;
      boolean Res = validaEstructura();
      super.cerrarFichero();
      return Res;
    }
    catch (Exception Ex) {
      mostrarError("validaEstructura", Ex.toString());
      return false;
    }
  }
  /**
   * Estado true re-enables a rule and returns false when that rule was not disabled; Estado false
   * disables it, and disabling it twice just overwrites the entry.
   */
  public boolean establecerEstadoReglaSecuencia(String NombreFuncion, String ParametrosFuncion,boolean Estado){
    try {
      if (Estado){
        // A null name or parameter throws NullPointerException here, which the catch turns into a
        // false return.
        if (ArraySecuenciasDesHabilitadas.get(NombreFuncion.toUpperCase()+"~"+ParametrosFuncion.toUpperCase())==null)
          return false;
        else ArraySecuenciasDesHabilitadas.remove(NombreFuncion.toUpperCase()+"~"+ParametrosFuncion.toUpperCase());
      }
      else ArraySecuenciasDesHabilitadas.put(NombreFuncion.toUpperCase()+"~"+ParametrosFuncion.toUpperCase(),"Deshabilitada");
      return true;
    }
    catch (Exception Ex) {
      mostrarError("establecerEstadoReglaSecuencia", Ex.toString());
      return false; 
    }    
  }
  // UnidadesAAsignar no se utiliza
  public boolean addNumeroRegistroParaSecuencias(String TipoRegistro,int UnidadesAAsignar){
    try {
      // Feeds the current physical line number and the line count without line-break markers to
      // the sequence checker; its result is ignored, only exceptions give false.
      ValSecuencias.comprobarSecuencia(TipoRegistro,new Integer(super.getLineaFichero()),new Integer(super.getLineaSinSaltos()));
      return true;
    }
    catch (Exception Ex) {
      mostrarError("addNumeroRegistroParaSecuencias", Ex.toString());
      return false;
    }
  }  
  /**
   * Copies the checker's pending errors and warnings into the file manager against the current
   * line. Returns false once the error count reaches the maximum, after clearing the checker.
   */
  private boolean addErroresYWarning(ValidacionSecuencias ValSecuencias){
    try{
      int K =0;
      for (K = 0; K < ValSecuencias.listaErrores.size();K++){
        gestorFichero.addError(super.getLineaFichero(),ValSecuencias.listaErrores.get(K).toString());
        // Each error is followed by an empty three-argument entry, as at every other error site in
        // these classes.
        gestorFichero.addError("","",false);
        if (gestorFichero.errCount()>=gestorFichero.getMaxErrores()){
          superoNumeroMaximoErrores=true;
          ValSecuencias.limpiarComprobadorSecuencias();
          return false;
        }
      }
      for (K=0;K < ValSecuencias.listaWarning.size();K++){
        gestorFichero.addWarning(super.getLineaFichero(),ValSecuencias.listaWarning.get(K).toString());
        // Warnings are also tested against the error limit, so they can end validation only when
        // errors already fill it.
        if (gestorFichero.errCount()>=gestorFichero.getMaxErrores()){
          superoNumeroMaximoErrores=true;
          ValSecuencias.limpiarComprobadorSecuencias();
          return false;
        }
      }
      return true;
    }
    catch (Exception Ex) {
      mostrarError("addErroresYWarning", Ex.toString());
      return false; 
    }
  }
  /**
   * Validates every line of the already opened file: record type, sequence rules, fixed-width
   * fields and the matching additional record. It also writes each line to the intermediate data
   * file.
   */
  public boolean validaEstructura() {
    try {
      // Resets cancellation, the limit flag and earlier errors so the same instance can run again.
      gestorFichero.fueCancelado=false;
      superoNumeroMaximoErrores = false;
      gestorFichero.errClear();
      if (gestorBOE == null) throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
      String Cadena = "";
      ArrayList Campos = null;
      ArrayList Errores = null;
      HashMap PropCampos = null;
      ArrayList ListaTablas = gestorBOE.getTablas();
      ArrayList ListaTablasAdicionales = gestorBOE.getTablasAuxiliares();
      HashMap Variables = gestorBOE.getVariables();
      //el valor de los datos se cargara a esta variable
      String Cad = "";
      boolean retValidacionSecuencias=true;
      String CadenaLeida="";
      String CadenaAGrabar="";
      boolean grabarCadenaAGrabar=false;
      // Read-record totals are collected only on the first pass, when nothing has been counted
      // yet, so a second pass does not count twice.
      boolean introducirLeidos = (gestorFichero.gettotalesLeidos().size()==0);
      Correcto = true; //para saber si hubo algun error de verdad
      if (ValSecuencias != null) {
    	  // Sequences are loaded from the translation manager only once; later runs reuse the
    	  // loaded ones, but always with the current set of disabled rules.
    	  if ( ValSecuencias.getArraySecuencias()==null) ValSecuencias.setArraySecuencias(gestorBOE.getSecuencias());
    	  ValSecuencias.setArrayEstadoSecuencias(ArraySecuenciasDesHabilitadas);
      }  
      while ((Cadena = super.lineaSiguiente()) != null) {
        if (gestorFichero.fueCancelado){
          if (ValSecuencias!=null)
              ValSecuencias.limpiarComprobadorSecuencias();
          return false;
        }
        CadenaLeida=Cadena;
        CadenaAGrabar="";
        grabarCadenaAGrabar=false;
        // Line-break marker lines are not validated; they are only passed on to the intermediate
        // file.
        if (Cadena.compareTo(SaltoDeLinea)==0)
        	CadenaAGrabar=Cadena;
        else{
        ArrayList ret = identificameTablaDeCadena(Cadena);
        if (ret != null) {
          // ret holds the table index at position 0 and, at position 1, whether the first
          // character is a record-type prefix to strip.
          int I = (new Integer(ret.get(0).toString())).intValue();
          if ((new Boolean(ret.get(1).toString())).booleanValue()) Cad = Cadena.substring(0, 1);  
          else Cad = "";
          if (introducirLeidos) gestorFichero.addRegistroLeido(ListaTablas.get(I).toString().toUpperCase());
          retValidacionSecuencias=true;
          if (ValSecuencias!=null){
            // The sequence check always uses the first character, even when the table has no type
            // prefix.
            retValidacionSecuencias=ValSecuencias.comprobarSecuencia(Cadena.substring(0,1)
                ,new Integer(super.getLineaFichero()),new Integer(super.getLineaSinSaltos()));
            if (!addErroresYWarning(ValSecuencias)) return false;
            }
            if (retValidacionSecuencias){
              //consumimos el tipo de registro de la cadena
              Cadena=super.consumeDeCadena(Cadena,Cad.length());
              CadenaAGrabar+=Cad;
              Campos = (ArrayList) ListaTablas.get(I + 2);
              Errores = new ArrayList();
              PropCampos = null;
              for (int J = 0; J < Campos.size(); J += 2) {
                Errores.clear();
                PropCampos = (HashMap)Campos.get(J + 1);
                // substring throws when the remaining line is shorter than LONGITUD; the outer
                // catch then ends validation with false.
                Cad = Cadena.substring(0,(new Integer(PropCampos.get("LONGITUD").toString())).intValue());
                Cadena=consumeDeCadena(Cadena,Cad.length());
                // Only names already declared as variables are updated; undeclared field names are
                // not added.
                if (Variables.get(Campos.get(J).toString().toUpperCase()) != null)
                  Variables.put(Campos.get(J).toString().toUpperCase(), Cad);
                // NI VALIDAR
                ColetillaWarning="";
                // Fields marked NOIMPORTAR "NI VALIDAR" (any case) are skipped, leaving Errores
                // empty.
                if (PropCampos.get("NOIMPORTAR") == null
                    || PropCampos.get("NOIMPORTAR").toString().compareToIgnoreCase("NI VALIDAR") != 0) Errores = gestorBOE
                    .validaCampoEx(PropCampos, Cad);
                
                if (Errores.size() > 0) {
                  // aqui mirar warrnings, Errores conterdra un array con
                  // errores y warrings
                  Transf="";
                  // Transf is emptied just above, so this test always passes. The TRANSVE property
                  // decides whether alternative values are tried.
                  if (Transf.length()==0)
                    if (PropCampos.get("TRANSVE")!=null) Transf=PropCampos.get("TRANSVE").toString();
                  if (Transf.length()>0){
                    gestorFichero.transfCargaTransformaciones(Cad,Transf);
                    // The first candidate transformation that validates cleanly is kept. Its
                    // suffix turns the field's errors into warnings and the transformed value is
                    // written instead of the original.
                    while ((Transf=gestorFichero.transfDameSiguienteTransformacion())!=null){
                      Warning=gestorBOE.validaCampoEx(PropCampos, Transf);
                      if (Warning.size()==0) {
                        ColetillaWarning=gestorFichero.transfDameColetilla();
                        break;
                      }
                      ColetillaWarning="";
                    }// fin del while de posibles transformaciones
                  }//fin si hay algo que transformar
                  // With no accepted transformation every error counts as a real error and clears
                  // Correcto; with one, every message becomes a warning.
                  for (int K = 0; K < Errores.size(); K++) {
                    if (ColetillaWarning.length()==0 ) {
                      Correcto = false;
                      gestorFichero.addError(super.getLineaFichero(),Errores.get(K).toString());
                      gestorFichero.addError("","",false);
                    }
                    else {
                      grabarCadenaAGrabar=true;
                      gestorFichero.addWarning(super.getLineaFichero(),Errores.get(K).toString()+ColetillaWarning);
                    }
                    if (gestorFichero.errCount()>=gestorFichero.getMaxErrores()){
                      superoNumeroMaximoErrores=true;
                      if (ValSecuencias!=null)
                        ValSecuencias.limpiarComprobadorSecuencias();
                      return false;
                    }
                  }
                }
                if (ColetillaWarning.length()>0)
                  CadenaAGrabar+=Transf; //ya hemos cargado la cadena con lo que se habia transformado
                else
                    CadenaAGrabar+=Cad;
              }
              //ya solo queda la parte Adicional si la hubiera
              if (gestorFichero.getRutaDatosAdicionales().length()>0){
                  // -1 means this record type has no additional table, so no additional line is
                  // read for it.
                  int accesoDirectoTablaAdicional=gestorBOE.getTableAdicionalIndex(ListaTablas.get(I).toString());
                  if (accesoDirectoTablaAdicional >-1){
                      String CadAdicionales = super.lineaSiguienteAdicional();
                      Campos = (ArrayList) ListaTablasAdicionales.get(accesoDirectoTablaAdicional + 2);
                      Errores = new ArrayList();
                      PropCampos = null;
                      for (int J = 0; J < Campos.size(); J += 2) {
                          Errores.clear();
                          PropCampos = (HashMap)Campos.get(J + 1);
                          // Additional fields go through the same fixed-width slicing and NI
                          // VALIDAR rule, but no transformations are tried, so every failure is an
                          // error.
                          Cad = CadAdicionales.substring(0,(new Integer(PropCampos.get("LONGITUD").toString())).intValue());
                          CadAdicionales=consumeDeCadena(CadAdicionales,Cad.length());
                          // NI VALIDAR
                          if (PropCampos.get("NOIMPORTAR") == null
                            || PropCampos.get("NOIMPORTAR").toString().compareToIgnoreCase("NI VALIDAR") != 0) Errores = gestorBOE
                            .validaCampoEx(PropCampos, Cad);
                          if (Errores.size() > 0) {
                            Correcto = false;
                            for (int K = 0; K < Errores.size(); K++) {
                              gestorFichero.addError(super.getLineaFicheroAdicional(),Errores.get(K).toString());
                              gestorFichero.addError("","",false);
                              if (gestorFichero.errCount()>=gestorFichero.getMaxErrores()){
                                superoNumeroMaximoErrores=true;
                                if (ValSecuencias!=null)
                                  ValSecuencias.limpiarComprobadorSecuencias();
                                return false;
                              }
                            }
                          }
                      }                     
                  }
              }       
              
            }//fin del caso en que retValidacionSecuencias es true
            else{
              //si la secuencia genero errores no seguimos
              if (gestorFichero.getListaErrores().size()>0){
                ValSecuencias.limpiarComprobadorSecuencias();
                return false;
              }
              //Se ha fastidiado la secuencia: se fuerza el uso del virtual para que no se pase la linea leida
              CadenaAGrabar= null;
              grabarCadenaAGrabar=true;
            }  
         }
        }    
        //GENERA EL FICHERO temporal (necesario para comprobar la secuencia) pero sin transformar
        if (CadenaAGrabar!=null){
	        // The marker line becomes a line break in the intermediate file.
	        if (CadenaAGrabar.compareToIgnoreCase(SaltoDeLinea)==0)
		         getgestorFicherosIntermediosDatos().saltoDeLinea(grabarCadenaAGrabar);
	        else{
	          // Any rest of the line not consumed by the fields is appended, so an unrecognised
	          // line is written whole.
	          CadenaAGrabar+=Cadena; //si es una cadena entera se grabara
		      getgestorFicherosIntermediosDatos().nuevaLinea(CadenaAGrabar,grabarCadenaAGrabar);
	        }
        }
        else getgestorFicherosIntermediosDatos().forzarAUsarElVirtual();
      }
      // Line count "0" means the file had no lines at all.
      if ("0".equals(super.getLineaFichero())) {
        gestorFichero.addError("0","Fichero sin registros");
        gestorFichero.addError("","",false);
        Correcto = false;
        if (ValSecuencias!=null)
          ValSecuencias.limpiarComprobadorSecuencias();
        return false;
      }
      if (ValSecuencias!=null){
        // End-of-file sequence rules run after all lines, and their messages are recorded before
        // their result is looked at.
        retValidacionSecuencias=ValSecuencias.comprobacionesFinales();
        if (!addErroresYWarning(ValSecuencias)) return false;
        if (!retValidacionSecuencias){
          ValSecuencias.limpiarComprobadorSecuencias();
          return false;
        }
      }
      if (ValSecuencias!=null)
        ValSecuencias.limpiarComprobadorSecuencias();
      // A cancel that arrives after the last line is still reported as failure.
      if (gestorFichero.fueCancelado) return false;
      return Correcto;
    }
    catch (Exception Ex) {
      mostrarError("validaEstructura", Ex.toString());
      if (ValSecuencias!=null)
        ValSecuencias.limpiarComprobadorSecuencias();
      return false;
    }
  }
  protected String formateaValor(String Valor, HashMap Propiedades) {
    return Valor;
  }
  /**
   * Borra las secuencias de validaciones existentes
   * 
   * @return TRUE si fue correcto, FALSE si se produjo alg&uacute;n error
   */
  public boolean borrarSecuencias() {
    try {
      return ValSecuencias.borrarSecuencias();
    }
    catch (Exception Ex) {
      mostrarError("borrarSecuencias", Ex.toString());
      return false;
    }
  }
  /**
   * Agrega una secuencia de validaci&oacute;n a la lista de
   * secuencias de validaci&oacute;n con las que se validar&aacute;n los datos
   * 
   * @param NombreFuncion
   *          Nombre de la funci&oacute;n que se aplicar&aacute; para validar
   *          la secuencia
   * @param Parametros
   *          Par&aacute;metros de la funci&oacute;n
   * @param Error_o_Warning
   *          Indica el modo de error que produce esta secuencia si no se
   *          cumple la secuencia
   * @param EjecutarAlFinal
   *          Indica si la validaci&oacute;n se realizar&aacute; al final de la
   *          validaci&oacute;n o al resto de validaciones
   * @return TRUE si fue correcto, FALSE si se produjo alg&uacute;n error
   */
  public boolean agregarSecuencia(String NombreFuncion, String Parametros,
      String Error_o_Warning, boolean EjecutarAlFinal) {
    try {
      return ValSecuencias.agregarSecuencia(NombreFuncion, Parametros, Error_o_Warning,
          EjecutarAlFinal);
    }
    catch (Exception Ex) {
      mostrarError("agregarSecuencia", Ex.toString());
      return false;
    }
  }
  
  public void cancelar(){
    gestorFichero.cancelar();
  }  
  /**
   * Intentionally empty in this class.
   */
  protected void recorridoFicheroReglasValidacion() throws Exception {
	  }  
}
