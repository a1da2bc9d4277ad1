package com.selbezo.formateador;

/**
 * Rellena una cadena por la derecha con un caracter hasta una longitud.
 */
public class FormateadorRellenarCadenaConCaracterDefinido
{
    // El caracter y la longitud llegan en cada llamada a formatearHaciaMotor.
    public FormateadorRellenarCadenaConCaracterDefinido(char Caracter, int Longitud)
    {
    }

    /**
     * Never shortens: a Valor at or past Longitud comes back unchanged. Example: "AB", '0', 4
     * gives "AB00".
     */
    public Object formatearHaciaMotor(String Valor, char Caracter, int Longitud)
    {
        StringBuffer Res = new StringBuffer(Valor);
        while (Res.length() < Longitud) Res.append(Caracter);
        return Res.toString();
    }
}
