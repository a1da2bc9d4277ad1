package com.selbezo.Puente;

/**
 * Operaciones directas sobre los datos del motor.
 */
public interface IPuenteOperacionesConDatos
{
    /**
     * Field and value both arrive as text.
     */
    void establecerPartida(String Campo, String Valor);
}
