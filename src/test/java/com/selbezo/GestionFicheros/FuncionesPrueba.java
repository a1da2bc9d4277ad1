package com.selbezo.GestionFicheros;

/**
 * Clase de las pruebas que el diseño llama con TipoDato="FUNCION:clase,metodo".
 */
public class FuncionesPrueba
{
    /**
     * Parametros is not used; "ABC" comes back as "CBA".
     */
    public String invertir(String Valor, Object[] Parametros)
    {
        return new StringBuffer(Valor).reverse().toString();
    }
}
