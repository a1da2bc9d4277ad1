package com.selbezo.Utilidades;

import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncionesUtiles
{
    /**
     * Null becomes the empty string, so callers can use string methods on the result.
     */
    public static String Object2String(Object Obj)
    {
        if (Obj == null) return "";
        return Obj.toString();
    }

    // Una lista nueva con los elementos de la primera y despues los de la segunda.
    public static ArrayList concatenaArrayList(ArrayList Primera, ArrayList Segunda)
    {
        ArrayList Res = new ArrayList();
        if (Primera != null) Res.addAll(Primera);
        if (Segunda != null) Res.addAll(Segunda);
        return Res;
    }

    /**
     * Los atributos del fichero de traducciones no pueden llevar sus propios separadores, por eso
     * un caracter se puede escribir como \\uXXXX (cuatro cifras hexadecimales); aqui se convierte
     * cada una de esas secuencias en su caracter.
     */
    public static String desCodificaCadena(String Cadena)
    {
        StringBuffer Res = new StringBuffer();
        int I = 0;
        while (I < Cadena.length())
        {
            // A backslash-u without four hex digits after it, or too near the end, is copied as
            // written. Example: backslash, u, 0, 0, 4, 1 become one A.
            if (Cadena.startsWith("\\u", I) && (I + 6 <= Cadena.length()) && esHexadecimal(Cadena.substring(I + 2, I + 6)))
            {
                // Four hex digits span 0 to FFFF, which fits a char, so the cast loses nothing.
                Res.append((char) Integer.parseInt(Cadena.substring(I + 2, I + 6), 16));
                I += 6;
            }
            else
            {
                Res.append(Cadena.charAt(I));
                I++;
            }
        }
        return Res.toString();
    }

    private static boolean esHexadecimal(String Cadena)
    {
        for (int I = 0; I < Cadena.length(); I++)
        {
            // Character.digit accepts both upper and lower case hex letters.
            if (Character.digit(Cadena.charAt(I), 16) == -1) return false;
        }
        return true;
    }

    // Copia de las propiedades del campo con TIPODATO y SUSTITUCION traducidos ("" sin SUSTITUCION).
    public static HashMap traducirTipoCampo(HashMap Propiedades, GestorTraducciones Gestor)
    {
        // The caller's map itself is left unchanged.
        HashMap Res = new HashMap(Propiedades);
        if (Res.get("TIPODATO") != null) Res.put("TIPODATO", Gestor.traduceCadena(Res.get("TIPODATO").toString()));
        Res.put("SUSTITUCION", Gestor.traduceCadena(Object2String(Res.get("SUSTITUCION"))));
        return Res;
    }

    public static Object getClase(String NombreClase, String RutaJar)
    {
        // Null when the class cannot be loaded or built; the cause goes to the error log.
        return GeneradorDinamicoClases.loadClassFromJarFile(RutaJar, NombreClase);
    }

    // El recurso dentro del jar indicado, si lo hay; si no, en el class path; si no, el fichero.
    public static InputStream getRecurso(String Nombre, String RutaJar) throws Exception
    {
        // A null or empty RutaJar skips the jar lookup.
        if ((RutaJar != null) && (RutaJar.length() > 0))
        {
            try
            {
                // Nombre is taken relative to the root of the jar.
                return new URL("jar:" + new File(RutaJar).toURI() + "!/" + Nombre).openStream();
            }
            catch (Exception Ex)
            {
                // no esta en el jar: se busca en el class path y en disco
            }
        }
        // The class path is tried before disk, so a resource of the same name there hides a file.
        InputStream Is = FuncionesUtiles.class.getClassLoader().getResourceAsStream(Nombre);
        if (Is != null) return Is;
        if (new File(Nombre).isFile()) return new FileInputStream(Nombre);
        throw new Exception("No encuentro el recurso " + Nombre);
    }
}
