package com.selbezo.formateador;

import com.selbezo.Utilidades.Validaciones;

/**
 * Ajusta un nombre a un campo alfanumerico de la AEAT.
 */
public class FormateadorCadena
{
    // Mayusculas, los caracteres no alfanumericos AEAT pasan a blanco, sin blancos repetidos ni en los extremos.
    public Object formatearHaciaMotor(Object Valor)
    {
        // toUpperCase uses the default locale.
        char[] Caracteres = Valor.toString().toUpperCase().toCharArray();
        for (int I = 0; I < Caracteres.length; I++)
        {
            // Accented letters become blanks too: "maría" gives "MAR A".
            if (!Validaciones.esAlfanumericaAEAT(Caracteres[I])) Caracteres[I] = ' ';
        }
        return String.valueOf(Caracteres).trim().replaceAll(" +", " ");
    }
}
