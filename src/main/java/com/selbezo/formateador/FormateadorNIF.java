package com.selbezo.formateador;

/**
 * Ajusta un NIF: mayusculas, solo letras y cifras, alineado a la derecha en 9 posiciones.
 */
public class FormateadorNIF
{
    public Object formatearHaciaMotor(Object Valor)
    {
        StringBuffer Res = new StringBuffer();
        String Cadena = Valor.toString().toUpperCase();
        for (int I = 0; I < Cadena.length(); I++)
        {
            // Example: "1234-567z" gives " 1234567Z"; values longer than 9 are kept whole, never
            // cut.
            if (Character.isLetterOrDigit(Cadena.charAt(I))) Res.append(Cadena.charAt(I));
        }
        while (Res.length() < 9) Res.insert(0, ' ');
        return Res.toString();
    }
}
