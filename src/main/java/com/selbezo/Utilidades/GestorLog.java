package com.selbezo.Utilidades;

/**
 * Registro de mensajes: cada texto se escribe en la salida de error tras su nivel.
 */
public class GestorLog
{
    /**
     * Always written to System.err, never to standard output; the tests capture it there.
     */
    public static void mostrarERROR(String Texto)
    {
        System.err.println("ERROR : " + Texto);
    }

    public static void mostrarWARNING(String Texto)
    {
        System.err.println("WARNING : " + Texto);
    }
}
