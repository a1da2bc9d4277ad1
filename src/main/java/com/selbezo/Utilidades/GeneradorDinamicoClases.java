/*
 * Creates an instance of a class by name through its no-argument constructor. The class comes from
 * the given jar when a path is supplied, otherwise from the class path. Any failure is logged to
 * standard error and yields null.
 */
package com.selbezo.Utilidades;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class GeneradorDinamicoClases
{
    // Una instancia nueva de la clase, cargada del jar indicado o, sin jar, del class path.
    public static Object loadClassFromJarFile(String RutaJar, String NombreClase)
    {
        try
        {
            ClassLoader Cargador = GeneradorDinamicoClases.class.getClassLoader();
            if ((RutaJar != null) && (RutaJar.length() > 0))
                Cargador = new URLClassLoader(new URL[] {new File(RutaJar).toURI().toURL()}, Cargador);
            return Cargador.loadClass(NombreClase).getDeclaredConstructor().newInstance();
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GeneradorDinamicoClases::loadClassFromJarFile : ").append(NombreClase).append(" ").append(Ex.toString()).toString());
            return null;
        }
    }
}
