package com.selbezo.GestionFicheros;

import com.selbezo.GestionFicheros.Importacion.transformaciones;

/**
 * Otra clase de transformaciones, elegida por su nombre en las pruebas.
 */
public class TransformacionesPrueba extends transformaciones
{
    public String ejecutarTransformacion(String Valor, String TransformacionSolicitada)
    {
        // Every name gives the value marked as changed ("1:"), whatever the transformation asked
        // for.
        return "1:<" + Valor + ">";
    }
}
