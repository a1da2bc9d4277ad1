package com.selbezo.Utilidades;

import java.util.ArrayList;

public class StringUtility
{
    // Trozos entre cada aparicion literal (no expresion regular) del separador, vacios incluidos.
    public static String[] split(String Cadena, String Separador)
    {
        ArrayList Trozos = new ArrayList();
        int Inicio = 0;
        int Pos = 0;
        // An empty separator would never advance Inicio, so it must have at least one character.
        while ((Pos = Cadena.indexOf(Separador, Inicio)) != -1)
        {
            Trozos.add(Cadena.substring(Inicio, Pos));
            Inicio = Pos + Separador.length();
        }
        // Example: "a,,b," split on "," gives "a", "", "b", "".
        Trozos.add(Cadena.substring(Inicio));
        return (String[]) Trozos.toArray(new String[Trozos.size()]);
    }

    // La cadena sin los blancos del final.
    public static String rTrim(String Cadena)
    {
        // Only spaces are removed, not tabs or other whitespace.
        int Fin = Cadena.length();
        while ((Fin > 0) && (Cadena.charAt(Fin - 1) == ' ')) Fin--;
        return Cadena.substring(0, Fin);
    }
}
