/*
 * Runs a first pass over a fixed-width text file before the fuller validation. validaPreviaFichero
 * resets the cancel flag, error state and error list, then passes each line read to validarLinea
 * and stops at the first line that returns false. validarLinea identifies the record's table,
 * checks the line length against the table's LONGITUD (trying length transformations that can turn
 * the error into a warning), checks the matching line of the additional-data file when a path for
 * it is set, and compares the model code with the MODELO constant. After the loop, a file with no
 * records or with leftover additional lines is reported as an error; gestorBOE must be set before
 * any call.
 */
package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.Utilidades.GestorLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Esta clase sirve para realizar una validacion de contenido previa a las otras
 * validaciones. Esta validacion contempla validaciones sobre: * - Si recorrida las lineas, no
 * encontraramos ninguna que nos sea reconocida por el traductor * - La longitud de
 * las lineas de un determinado tipo coincide con la longitud esperada para
 * ese tipo * - Si en el fichero original existe algún tipo que no corresponde
 * con ninguno declarado en el diseño del correspondiente * - El modelo de cada registro
 * 
 * En cuanto a las anotaciones de error, de advertencia, etc. se generan en el
 * objeto IGestorFicheros
 */

public class ValidacionPrevia extends CodigoComun  {
	/**
	 * validarLinea sets this to false on the first line that is not a bare line break, and
	 * validaPreviaFichero resets it to true, so a file holding only line breaks is reported as
	 * empty.
	 */
	protected boolean ficheroEstaVacio=true;
	public ValidacionPrevia(IGestorFicheros GestorFichero) {
		super((GestorFicheros)GestorFichero) ;
	}
	protected void mostrarError(String Funcion, String Error) {
	    GestorLog.mostrarERROR("ValidacionPrevia::"+
	                           Funcion+" : "+Error);
	}
	/**
	 * Opens FicheroTXT, runs the parameterless validation and closes the file; if abrirFichero
	 * fails, false is returned without validating.
	 */
	public boolean  validaPreviaFichero(String FicheroTXT) {
	    try{
	        if (gestorBOE == null) throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
	        if (!super.abrirFichero(FicheroTXT)) return false;
	        boolean Res=validaPreviaFichero();
	        super.cerrarFichero();
	        return Res;
	    }
	    catch (Exception Ex) {
	        mostrarError("validaPreviaFichero",Ex.toString());
	        return false;
	    }
	}	
	
	
	/**
	 * Returns false as soon as one error is recorded, so the caller stops at the first bad line.
	 * Each error is added as a pair: the message, then an empty entry with false as third
	 * argument.
	 */
	protected boolean validarLinea(String Cadena,ArrayList ListaTablas,ArrayList ListaTablasAdicionales,boolean introducirLeidos){
	    try {
	        String Cad = "";
	        int I;
	        ArrayList ret;
	        boolean Encontrada=false;
	        // For this marker, when the translator returns the key unchanged, the message is taken
	        // from the line after the 26-character marker and one more character.
	        if (Cadena.startsWith("~~~~ERROR DE SECUENCIA~~~~")){
	            Cad = gestorBOE.traduceCadena("#ErrorLongitudRegistro#");
	            if (Cad.compareToIgnoreCase("#ErrorLongitudRegistro#") == 0) Cad=Cadena.substring(27);
	            gestorFichero.addError(super.getLineaFichero(), Cad);
	            gestorFichero.addError("", "", false);
	            return false;
	        }
            // Cancellation is checked once per line, so cancelar takes effect at the next line
            // read.
            if (gestorFichero.fueCancelado){
                return false;
            }  
	        Encontrada=false;
	        
	        // A bare line break becomes null, which skips identification, the unknown-record check
	        // and the model check; it is written as a line break just before returning true.
	        if (Cadena.compareTo(SaltoDeLinea)==0)
	        	Cadena=null;
	        else{
		        ficheroEstaVacio=false;
		        int Con = 0;
		        ret = identificameTablaDeCadena(Cadena);
		        if (ret != null) {
		            I = (new Integer(ret.get(0).toString())).intValue();
		            if (introducirLeidos) gestorFichero.addRegistroLeido(ListaTablas.get(I).toString().toUpperCase());
		            
		            Encontrada = true;
		            // The expected length is read from the properties map stored right after the
		            // table name, at index I + 1 of ListaTablas.
		            Con = (new Integer(((HashMap)ListaTablas.get(I + 1)).get("LONGITUD")
		                    .toString())).intValue();
			            // Example: LONGITUD 500 and a 498-character line. The LONGITUDREGISTRO
			            // transformations are tried in turn, and the first one with exactly 500
			            // characters is written with true and reported as a warning with its
			            // suffix. If none fits, the original line is written with false, an error
			            // is added and false is returned.
			            if (Cadena.length() != Con) {
			                ColetillaWarning="";
			                Transf="LONGITUDREGISTRO";
			                //inicializamos la cadena
			                gestorFichero.transfCargaTransformaciones(Cadena,Transf);
			                while ((Transf=gestorFichero.transfDameSiguienteTransformacion())!=null){
			                     if (Con == Transf.length()) {
			                        ColetillaWarning=gestorFichero.transfDameColetilla();
			                        break;
			                     }
			                     ColetillaWarning="";
			                }    
			                if (ColetillaWarning.length()==0){
			                    Correcto = false;
			                    getgestorFicherosIntermediosDatos().nuevaLinea(Cadena,false);
			                }    
			                else getgestorFicherosIntermediosDatos().nuevaLinea(Transf,true);
			                Cad = gestorBOE.traduceCadena("#ErrorLongitudRegistro#");
			                if (Cad.compareToIgnoreCase("#ErrorLongitudRegistro#") == 0) Cad="Longitud de Registro incorrecta";
			                if (ColetillaWarning.length()==0) {
				                gestorFichero.addError(super.getLineaFichero(), Cad);
				                gestorFichero.addError("", "", false);
			                } 
			                else gestorFichero.addWarning(super.getLineaFichero(),Cad+ColetillaWarning);
			                // Only the no-transformation case sets Correcto to false, so a warning
			                // lets the file continue; in that case the additional-data check in
			                // the else branch is not run for this line.
			                if (Correcto==false) return false;
			            }
			    	    else {
			    	        getgestorFicherosIntermediosDatos().nuevaLinea(Cadena,false);
					        // One additional-file line is consumed for each main record whose
					        // table has an additional table, which keeps both files in step.
					        if (gestorFichero.getRutaDatosAdicionales().length()>0) {
					            int accesoDirectoTablaAdicional=gestorBOE.getTableAdicionalIndex(ListaTablas.get(I).toString());
					            if (accesoDirectoTablaAdicional>-1){
					                String CadAdicionales = super.lineaSiguienteAdicional();
					                ArrayList tablaAuxiliar = identificameTablaDeCadena(CadAdicionales);
					                if (tablaAuxiliar==null){
						            	Cad = gestorBOE.traduceCadena("#ErrorRegistroDesconocidoAdicional#");
						            	if (Cad.compareToIgnoreCase("#ErrorRegistroDesconocidoAdicional#") == 0) Cad="Registro Adicional desconocido";
					                	gestorFichero.addError(super.getLineaFicheroAdicional(), Cad);
						                gestorFichero.addError("", "", false);
						                return false;
				            	    }
					                
					                // The expected length of the additional record comes from
					                // index accesoDirectoTablaAdicional + 1 of
					                // ListaTablasAdicionales, following the same
					                // table-name-then-properties layout.
					                Con = (new Integer(((HashMap)ListaTablasAdicionales.get(accesoDirectoTablaAdicional+ 1))
					                        .get("LONGITUD").toString())).intValue();
					                if (CadAdicionales.length() != Con) {
			                    Cad = gestorBOE.traduceCadena("#ErrorLongitudRegistroAdicional#");
					                        if (Cad.compareToIgnoreCase("#ErrorLongitudRegistroAdicional#") == 0) Cad="Longitud de Registro incorrecta";
					                        gestorFichero.addError(super.getLineaFicheroAdicional(), Cad);
					                        gestorFichero.addError("", "", false);
					                        Correcto = false;
					                        if (Correcto==false) return false;
					                }
					            }
					        }
			            }
			            
		        }
	        }      
	        // Encontrada stays false only when a non-empty line matched no table.
	        if (!Encontrada && Cadena!=null) {
	            Cad = gestorBOE.traduceCadena("#ErrorRegistroDesconocido#");
	            if (Cad.compareToIgnoreCase("#ErrorRegistroDesconocido#") == 0) Cad="Registro desconocido";
	            gestorFichero.addError(super.getLineaFichero(), Cad);
	            gestorFichero.addError("", "", false);
	            return false;
	        }  
		    // validacion cabecera según el modelo
		    	GestorTraducciones gestor = (GestorTraducciones) gestorFichero.getGestorTraducciones();
		        HashMap constantes = gestor.getConstantes(); 
		        String modelo = (String) constantes.get("MODELO");
		        // Characters 1 to 3, after the record-type character at position 0, must equal
		        // MODELO on every non-break line. A line shorter than four characters makes
		        // substring throw, which the catch logs and turns into false.
		        if (Cadena!=null){	        
			        String modeloFichero = Cadena.substring(1,4);
			        if (modelo.compareTo(modeloFichero)!=0){
			        	Cad = gestorBOE.traduceCadena("#ErrorModeloErroneo#");
			            if (Cad.compareToIgnoreCase("#ErrorModeloErroneo#") == 0) {
			            	Cad="Contenido incorrecto en Modelo.";
			            }
		                gestorFichero.addError(super.getLineaFichero(), Cad);
		                gestorFichero.addError("", "", false);
			            return false;        
			       }
		        }  
	        if (Cadena==null){
	        	getgestorFicherosIntermediosDatos().saltoDeLinea(false);
	        }
	        return true;
	    }
	    catch (Exception Ex) {
	        mostrarError("validarLinea",Ex.toString());
	        return false;
	    }
	}
	/**
	 * @method public boolean validaPreviaFichero() es la función que realiza esta validacion
	 */
	public boolean validaPreviaFichero() {
	    try {
            // State is reset at the start of each run, so errors and the cancel flag from an
            // earlier run are cleared.
            gestorFichero.fueCancelado=false;
            superoNumeroMaximoErrores = false;
            gestorFichero.errClear();
	        if (gestorBOE == null) throw new Exception("No dispongo de gestor de traducciones, llame primero a establecerGestor");
	        String Cadena = "";
	        ArrayList ListaTablas = gestorBOE.getTablas();
	        ArrayList ListaTablasAdicionales = gestorBOE.getTablasAuxiliares();
	        String Cad="";
	        ficheroEstaVacio=true;
	        // Records read are counted only when the totals list starts empty, so running the
	        // validation again does not count them twice.
	        boolean introducirLeidos = (gestorFichero.gettotalesLeidos().size()==0);
	        while ((Cadena = super.lineaSiguiente()) != null) {
	        	if (!validarLinea(Cadena,ListaTablas,ListaTablasAdicionales,introducirLeidos)) return false;
	        }  
	        //si entramos aqui no hubo error alguno
	        if (ficheroEstaVacio){
	            Cad = gestorBOE.traduceCadena("#ErrorFicheroVacio#");
	            if (Cad.compareToIgnoreCase("#ErrorFicheroVacio#") == 0) Cad="El Fichero está vacio";
	        	gestorFichero.addError(super.getLineaFichero(), Cad);
	            gestorFichero.addError("", "", false);
	            return false;	
	        }
	        else if (gestorFichero.getRutaDatosAdicionales().length()>0){
	            if (super.lineaSiguienteAdicional() != null) {
		            Cad = gestorBOE.traduceCadena("#ErrorRegistroAdicionalNoEsperado#");
		            if (Cad.compareToIgnoreCase("#ErrorRegistroAdicionalNoEsperado#") == 0) Cad="Registro Adicional sin correspondencia con fichero de datos principal";
	        		gestorFichero.addError(super.getLineaFicheroAdicional(), Cad);
		            gestorFichero.addError("", "", false);
		            return false;
	            }
	        }
	
            // Covers a cancellation that arrives after the last line, when validarLinea no longer
            // runs its check.
            if (gestorFichero.fueCancelado) return false;
	        return true;
	    } catch (Exception Ex) {
	        mostrarError("validaPreviaFichero",Ex.toString());
	        return false;
	    }
	}
    
	public void setlecturaDeLineasEstricta(boolean Estricta){
		lecturaDeLineasEstricta=Estricta;
	}
    /**
     * Cancellation is seen through gestorFichero.fueCancelado, which the validation loop and the
     * final check read.
     */
    public void cancelar(){
      gestorFichero.cancelar();
    }  	
    /**
     * Empty here: this pass has no rule traversal of its own.
     */
    protected void recorridoFicheroReglasValidacion() throws Exception {
	  }  
    /**
     * Returns Valor unchanged; Propiedades is ignored in this pass.
     */
    protected String formateaValor(String Valor, HashMap Propiedades) {
	    return Valor;
	  }
}
