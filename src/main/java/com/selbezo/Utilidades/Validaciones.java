package com.selbezo.Utilidades;

/**
 * Juegos de caracteres de la AEAT para los ficheros en formato BOE: texto en mayusculas
 * ISO-8859-1 sin vocales acentuadas.
 */
public class Validaciones
{
    // Caracteres que, ademas de los alfabeticos y las cifras, admite un campo alfanumerico.
    private static final String SignosAlfanumericosAEAT = ".,-_/&'():;";

    public static boolean esAlfabeticoAEAT(char c)
    {
        // Ñ and Ç are the only letters beyond A to Z; lowercase and accented vowels fail, and a
        // space counts as alphabetic.
        return ((c >= 'A') && (c <= 'Z')) || (c == '\u00d1') || (c == '\u00c7') || (c == ' ');
    }

    public static boolean esAlfabeticoAEAT(String sCadena)
    {
        for (int I = 0; I < sCadena.length(); I++)
        {
            if (!esAlfabeticoAEAT(sCadena.charAt(I))) return false;
        }
        return true;
    }

    public static boolean esAlfanumericaAEAT(char c)
    {
        // Adds the digits and SignosAlfanumericosAEAT to the alphabetic set.
        return esAlfabeticoAEAT(c) || ((c >= '0') && (c <= '9')) || (SignosAlfanumericosAEAT.indexOf(c) != -1);
    }

    public static boolean esAlfanumericaAEAT(String sCadena)
    {
        // An empty string passes.
        for (int I = 0; I < sCadena.length(); I++)
        {
            if (!esAlfanumericaAEAT(sCadena.charAt(I))) return false;
        }
        return true;
    }

    public static boolean esNumericaAEAT(String sCadena)
    {
        // Only ASCII 0 to 9; an empty string passes.
        for (int I = 0; I < sCadena.length(); I++)
        {
            if ((sCadena.charAt(I) < '0') || (sCadena.charAt(I) > '9')) return false;
        }
        return true;
    }

    // Una posicion de signo, 'N' o blanco, y despues solo cifras.
    public static boolean esnumericaConSignoAEAT(String sCadena)
    {
        // The sign position is required, so "" fails, while "N" alone passes because the empty
        // rest counts as numeric.
        if (sCadena.length() == 0) return false;
        if ((sCadena.charAt(0) != 'N') && (sCadena.charAt(0) != ' ')) return false;
        return esNumericaAEAT(sCadena.substring(1));
    }
}
