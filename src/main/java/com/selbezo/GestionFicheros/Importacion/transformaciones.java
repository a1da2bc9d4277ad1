/*
 * Applies one named text transformation to an imported field value, chosen by a request string
 * split on the colon, usually in the form parameter:FUNCTION, with SIVACIO and SICERO written as
 * FUNCTION:value instead. The three formatter fields are built once in the constructor and reused
 * by the name and NIF adjustments. Rewritten values usually come back as "1:" plus the value, and
 * untouched ones come back bare, or with "0:" in the accent mapping. Any exception is logged
 * through mostrarError and turned into null, so callers must check for null before reading the
 * prefix.
 */
package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.StringUtility;
import com.selbezo.Utilidades.Validaciones;
import com.selbezo.formateador.FormateadorCadena;
import com.selbezo.formateador.FormateadorNIF;
import com.selbezo.formateador.FormateadorRellenarCadenaConCaracterDefinido;

public class transformaciones {

    private FormateadorCadena FormatCad = null;
    private FormateadorRellenarCadenaConCaracterDefinido Relleno = null;
    private FormateadorNIF FormatNif = null;

    /**
     * Constructor de la clase
     */
    public transformaciones() {
        FormatCad = new FormateadorCadena();
        // The pad character and length given here are not what AJUSTARNOMBRE relies on, since that
        // call passes its own space and target length.
        Relleno = new FormateadorRellenarCadenaConCaracterDefinido(' ', 0);
        FormatNif = new FormateadorNIF();
    }

    /**
     * En valor devuelve el valor con la transformación realizada La función
     * devuelve 0:valor Si la transformación no se llevo a acabo y 1:valor si se
     * realizó. null en caso de error
     */
    public String ejecutarTransformacion(String Valor, String TransformacionSolicitada) {
        String Coletilla = "";
        String[] Param;
        try {
            Coletilla = "";
            // For "5,8:RELLENAIZQUIERDA" this gives Coletilla "5,8" and the function name. With no
            // colon, Coletilla stays empty and the whole string is the function name.
            Param = StringUtility.split(TransformacionSolicitada, ":");
            if (Param.length > 1) {
                Coletilla = Param[0];
                TransformacionSolicitada = Param[1];
            }

            if (TransformacionSolicitada.compareToIgnoreCase("CDATE") == 0) {
                // An empty or blank date is returned unchanged without a prefix, and a null Valor
                // throws here and ends in null.
                if (Valor.trim().length() > 0) {
                    String[] fecha_Limpia = Valor.split("-");

                    if (Coletilla.compareToIgnoreCase("DDMMYYYY") == 0) {
                        // The third dash-separated piece may carry trailing text such as a time,
                        // so only its first two characters are kept as the day. The pieces are
                        // then concatenated with no separators.
                        Valor = fecha_Limpia[2].substring(0, 2);
                        Valor = Valor + fecha_Limpia[1];
                        Valor = Valor + fecha_Limpia[0];
                    }
                    else if (Coletilla.compareToIgnoreCase("YYYYMMDD") == 0) {
                        Valor = fecha_Limpia[0];
                        Valor = Valor + fecha_Limpia[1];
                        Valor = Valor + fecha_Limpia[2].substring(0, 2);
                    }
                    // Any other Coletilla leaves the date as received but still marks it with
                    // "1:".
                    return ("1:" + Valor);

                } else {
                    return (Valor);
                }
            }

            // SIVACIO and SICERO put the function name first, so after the split above the two
            // parts are swapped back. "SIVACIO:N/A" ends with function SIVACIO and replacement
            // "N/A".
            if ((Coletilla.compareToIgnoreCase("SIVACIO") == 0) || (Coletilla.compareToIgnoreCase("SICERO") == 0)) {
                Coletilla = Param[1];
                TransformacionSolicitada = Param[0];
            }

            if (TransformacionSolicitada.compareToIgnoreCase("SIVACIO") == 0) {
                if ((Valor != null) && (Valor.trim().length() != 0)) {
                    return (Valor);
                } else {
                    // Null, empty or all-blank values are replaced by the parameter, and anything
                    // else passes through unmarked.
                    return ("1:" + Coletilla);
                }
            }

            if (TransformacionSolicitada.compareToIgnoreCase("SICERO") == 0) {
                // Only a value that is exactly "0" after trimming is replaced. "00" or "0.0" pass
                // through unchanged.
                if ((Valor != null) && (Valor.trim().compareToIgnoreCase("0") == 0)) {
                    return ("1:" + Coletilla);
                } else {
                    return (Valor);
                }
            }

            if ((TransformacionSolicitada.compareToIgnoreCase("RELLENAIZQUIERDA") == 0) || (TransformacionSolicitada.compareToIgnoreCase("RELLENADERECHA") == 0)) {
                String[] par = Coletilla.split(",");
                // The parameter must be "padding,length" with a non-empty padding string,
                // otherwise the exception below makes the call return null.
                if (par.length != 2 || par[0].length() == 0) {
                    throw new Exception("Los parámetros de la transformación " + TransformacionSolicitada + " no tiene el formato esperado");
                }
                // A non-numeric length throws NumberFormatException, which is caught below and
                // yields null.
                int longitud = (new Integer(par[1]));
                if (Valor.length() >= longitud) {
                    return (Valor);
                } else {
                    // The whole padding string is added on each pass. With "0,5" and "42" the loop
                    // runs three times and gives "00042", but a two-character padding can
                    // overshoot the target length by one.
                    while (Valor.length() < longitud) {
                        if (TransformacionSolicitada.compareToIgnoreCase("RELLENAIZQUIERDA") == 0) {
                            Valor = par[0] + Valor;
                        } else {
                            Valor = Valor + par[0];
                        }
                    }
                    return ("1:" + Valor);
                }
            } //TratamientoCaracteres
            else if (TransformacionSolicitada.compareToIgnoreCase("MAYUSCULAS") == 0) {
                // An empty Coletilla defaults to "1:", while a non-empty one is used as the prefix
                // itself, so "X:MAYUSCULAS" on "ab" gives "XAB".
                if (Coletilla.length() == 0) {
                    Coletilla = "1:";
                }
                Valor = Coletilla + Valor.toUpperCase();
                return (Valor);
            } //LongitudRegistro
            else if (TransformacionSolicitada.compareToIgnoreCase("LONGITUDREGISTRO") == 0) {
                if (Coletilla.length() == 0) {
                    Coletilla = "1:";
                }
                Valor = Coletilla + Valor;
                return (Valor);
            } //AJUSTARNOMBRE
            else if (TransformacionSolicitada.compareToIgnoreCase("AJUSTARNOMBRE") == 0) {
                String Tmp;
                // The length is taken before formatting so the formatted text can be padded back
                // to the input's original length.
                int Longitud = Valor.length();
                Tmp = FormatCad.formatearHaciaMotor(Valor).toString();
                if (Tmp == null) {
                    return (null);
                }
                Tmp = Relleno.formatearHaciaMotor(Tmp, ' ', Longitud).toString();
                if (Tmp == null) {
                    return (null);
                }
                if (Coletilla.length() == 0) {
                    Coletilla = "1:";
                }
                Valor = Coletilla + Tmp;
                return (Valor);
            } //AJUSTARNIF
            else if (TransformacionSolicitada.compareToIgnoreCase("AJUSTARNIF") == 0) {
                String Tmp;
                Tmp = FormatNif.formatearHaciaMotor(Valor).toString();
                if (Tmp == null) {
                    return (null);
                }
                // Blanks left by the NIF formatter become zeros.
                Tmp = Tmp.replaceAll(" ", "0");
                if (Coletilla.length() == 0) {
                    Coletilla = "1:";
                }
                Valor = Coletilla + Tmp;
                return (Valor);
            } else if (TransformacionSolicitada.compareToIgnoreCase("MAYUSCULASACENTUADAS") == 0) {
                String anterior = Valor;
                char[] caracteres = Valor.toCharArray();
                // Only the listed accented vowels and diaeresis forms are mapped to plain
                // capitals. Other lowercase letters are not upper-cased, so "á" becomes "A" while
                // "b" stays "b".
                for (int i = 0; i < Valor.length(); i++) {
                    switch (caracteres[i]) {
                        case '\u00e1':
                            caracteres[i] = 'A';
                            break;
                        case '\u00e9':
                            caracteres[i] = 'E';
                            break;
                        case '\u00ed':
                            caracteres[i] = 'I';
                            break;
                        case '\u00f3':
                            caracteres[i] = 'O';
                            break;
                        case '\u00fa':
                            caracteres[i] = 'U';
                            break;
                        case '\u00fc':
                            caracteres[i] = 'U';
                            break;
                        case '\u00c1':
                            caracteres[i] = 'A';
                            break;
                        case '\u00c9':
                            caracteres[i] = 'E';
                            break;
                        case '\u00cd':
                            caracteres[i] = 'I';
                            break;
                        case '\u00d3':
                            caracteres[i] = 'O';
                            break;
                        case '\u00da':
                            caracteres[i] = 'U';
                            break;
                        case '\u00dc':
                            caracteres[i] = 'U';
                            break;


                    }
                }
                Valor = String.valueOf(caracteres);
                // The prefix reports whether any character was actually replaced.
                if (!anterior.equals(Valor)) {
                    return ("1:" + Valor);
                } else {
                    return ("0:" + Valor);
                }
            } else if (TransformacionSolicitada.compareToIgnoreCase("CARACTERESNOALFANUM") == 0) {
                int tam = Valor.length();
                char tmp;
                // Each call to replace swaps every occurrence of the rejected character for a
                // space, so the length stays at tam and charAt stays within range.
                for (int i = 0; i < tam; i++) {
                    tmp = Valor.charAt(i);
                    if (!Validaciones.esAlfanumericaAEAT(tmp)) {
                        Valor = Valor.replace(tmp, ' ');
                    }
                }
                return ("1:" + Valor);

            } //CARACTERESNOALFABETICOS
            else if (TransformacionSolicitada.compareToIgnoreCase("CARACTERESNOALFABETICOS") == 0) {
                int tam = Valor.length();
                char tmp;
                for (int i = 0; i < tam; i++) {
                    tmp = Valor.charAt(i);
                    if (!Validaciones.esAlfabeticoAEAT(tmp)) {
                        Valor = Valor.replace(tmp, ' ');
                    }
                }
                return ("1:" + Valor);

            }
            else
            {
                // CTE ignores the incoming value and returns the parameter as a constant, so
                // "ES:CTE" always yields "1:ES".
                if (TransformacionSolicitada.compareToIgnoreCase("CTE") == 0) {
                    Valor = Coletilla;
                    return ("1:" + Valor);

                } else {
                    throw new Exception("Función " + TransformacionSolicitada + " no esperada");
                }
            }
        } catch (Exception Ex) {
            mostrarError("ejecutarTransformacion", Ex.toString());
            return (null);
        }

    }

    /**
     * Pasa un año de menos de tres cifras a cuatro: por debajo de 30 le
     * antepone 20 y a partir de 30 le antepone 19. Un valor menor o igual que
     * cero da 2000 y uno no numérico da 0000. Desde 100 devuelve el valor
     * enviado.
     *
     * @param sCadAnio Valor a mapear.
     * @return El valor pasado a cuatro cifras
     */
    private String formatearAnio4Posiciones(String sCadAnio) {
        // For years of 100 or more, res keeps the original string, including any surrounding
        // blanks, since only the parse uses the trimmed text.
        String res = sCadAnio;
        try {
            Integer anio = new Integer(sCadAnio.trim());

            if (anio < 100) {
                String cadAux = "";

                // Worked cases: "7" becomes "07" and then "2007", "29" becomes "2029", and "45"
                // becomes "1945".
                if (anio < 30) {
                    cadAux = "20";
                    if (anio < 10) {
                        if (anio <= 0) {
                            return "2000";
                        }
                        sCadAnio = "0" + anio;
                    } else {
                        sCadAnio = "" + anio;
                    }
                } else {
                    cadAux = "19";
                    sCadAnio = "" + anio;
                }

                res = cadAux.trim() + sCadAnio.trim();
            }
        } catch (Exception e) {
            return "0000";
        }
        return res;
    }

    /**
     * @param Funcion - Función en la que se produce el error
     * @param Error - Texto asociado al error producido.
     */
    protected void mostrarError(String Funcion, String Error) {
        // Log lines are prefixed with the class and method name, as in
        // "transformaciones::ejecutarTransformacion : " followed by the message.
        GestorLog.mostrarERROR("transformaciones::" + Funcion + " : " + Error);
    }

}
