package com.selbezo.Utilidades;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Copia intermedia ("virtual") de un fichero: lleva las correcciones de una pasada a la
 * siguiente pasada sobre el mismo fichero. Se lee y escribe en ISO-8859-1.
 */
public class FicherosIntermedios
{
    /**
     * Path of the file last opened; opening a different path discards its copies.
     */
    private String rutaOriginal = null;
    // Ultima copia en uso, la que lee la siguiente pasada; null mientras se lee el original.
    private File ficheroVirtualEnUso = null;
    // Copia que escribe la pasada actual.
    private File ficheroVirtualNuevo = null;
    private FileReader lector = null;
    private Writer escritor = null;
    private boolean usarVirtual = false;

    /**
     * Reads the last kept copy if there is one, otherwise the file itself, and opens a new empty
     * copy for this pass. Pair each call with cerrarFichero before opening again.
     */
    public FileReader abrirFichero(String Ruta) throws Exception
    {
        // Las copias de otro fichero no valen para este.
        if (!Ruta.equals(rutaOriginal)) eliminarFicheroVirtual();
        rutaOriginal = Ruta;
        lector = new FileReader(ficheroVirtualEnUso != null ? ficheroVirtualEnUso : new File(Ruta), StandardCharsets.ISO_8859_1);
        ficheroVirtualNuevo = File.createTempFile("virtual", ".tmp");
        escritor = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ficheroVirtualNuevo), StandardCharsets.ISO_8859_1));
        // A pass starts unmarked: its copy is kept only if a line is written as modified or
        // forzarAUsarElVirtual is called.
        usarVirtual = false;
        return lector;
    }

    public void nuevaLinea(String Linea, boolean Modificada)
    {
        try
        {
            // Writes no line ending; saltoDeLinea adds CR LF. A failed write is logged and the
            // pass goes on without that text.
            escritor.write(Linea);
            if (Modificada) usarVirtual = true;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("FicherosIntermedios::nuevaLinea : ").append(Ex.toString()).toString());
        }
    }

    public void saltoDeLinea(boolean Modificada)
    {
        nuevaLinea("\r\n", Modificada);
    }

    public void forzarAUsarElVirtual()
    {
        usarVirtual = true;
    }

    // La copia marcada en uso pasa a ser la que se lee despues; una no marcada se borra.
    public void cerrarFichero()
    {
        try
        {
            if (lector != null) lector.close();
            if (escritor != null) escritor.close();
            lector = null;
            escritor = null;
            // Nothing left to do when no copy is open, as on a second call.
            if (ficheroVirtualNuevo == null) return;
            if (usarVirtual)
            {
                // Only one kept copy exists at a time: the previous one is deleted before the new
                // one replaces it.
                if (ficheroVirtualEnUso != null) ficheroVirtualEnUso.delete();
                ficheroVirtualEnUso = ficheroVirtualNuevo;
            }
            else ficheroVirtualNuevo.delete();
            ficheroVirtualNuevo = null;
            usarVirtual = false;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("FicherosIntermedios::cerrarFichero : ").append(Ex.toString()).toString());
        }
    }

    // Cierra y borra todas las copias: la siguiente pasada vuelve a leer el original.
    public boolean eliminarFicheroVirtual()
    {
        usarVirtual = false;
        // Cleared first so the copy being written is deleted, not kept.
        cerrarFichero();
        // True when there was no copy or it was deleted.
        boolean Res = (ficheroVirtualEnUso == null) || ficheroVirtualEnUso.delete();
        ficheroVirtualEnUso = null;
        return Res;
    }
}
