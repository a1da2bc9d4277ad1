/*
 * Tests GestorFicheros in two areas. It checks finding the design by path, inside a jar, or not at
 * all. It also checks keeping error, warning and per-record-type counts.
 */
package com.selbezo.GestionFicheros;

import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

public class GestorFicherosTest
{
    @Test
    public void cargaElDisenoDesdeUnaRuta()
    {
        GestorFicheros Gf = Pruebas.gestor();
        // Pruebas.gestor has already set one design, so adding a second name yields two streams.
        Gf.addnombreFicheroTraducciones("modelo123.xml");
        assertEquals(2, Gf.getFicheroGestorTraducciones().length);
        GestorTraduccionesBOE Gestor = new GestorTraduccionesBOE();
        // Both streams load together; LONGITUD 40 for DECLARANTE comes from the test design.
        assertTrue(Gestor.cargarEstructura(Gf.getFicheroGestorTraducciones()));
        assertEquals("40", Gestor.getTabla("DECLARANTE").get("LONGITUD"));
    }

    @Test
    public void cargaElDisenoDesdeUnJar() throws Exception
    {
        File Jar = File.createTempFile("disenos", ".jar");
        Jar.deleteOnExit();
        try (JarOutputStream Salida = new JarOutputStream(new FileOutputStream(Jar)))
        {
            Salida.putNextEntry(new ZipEntry("disenos/solo_en_jar.xml"));
            Salida.write(Files.readAllBytes(Paths.get(Pruebas.DISENO)));
        }
        GestorFicheros Gf = Pruebas.gestor();
        Gf.setRutaJar(Jar.getPath());
        Gf.setnombreFicheroTraducciones("disenos/solo_en_jar.xml");
        GestorTraduccionesBOE Gestor = new GestorTraduccionesBOE();
        assertTrue(Gestor.cargarEstructura(Gf.getFicheroGestorTraducciones()));
        assertEquals("123", Gestor.getConstantes().get("MODELO"));
    }

    @Test
    public void unDisenoQueNoExisteDaNullYQuedaRegistrado()
    {
        GestorFicheros Gf = Pruebas.gestor();
        Gf.setnombreFicheroTraducciones("no_existe.xml");
        // A missing design yields null, and an ERROR line naming the file is captured from
        // standard error.
        String Log = Pruebas.salidaError(() -> assertNull(Gf.getFicheroGestorTraducciones()));
        assertTrue(Log, Log.contains("ERROR") && Log.contains("no_existe.xml"));
    }

    @Test
    public void llevaLaCuentaDeErroresAvisosYTotales()
    {
        GestorFicheros Gf = Pruebas.gestor();
        Gf.addError("1", "Primero");
        Gf.addError("", "", false);
        Gf.addWarning("2", "Aviso");
        Gf.addError("3", "Segundo");
        Gf.addError("", "", false);
        assertEquals(3, Gf.errCount());
        // The assertions fix the expected results. The count is three before the removals and one
        // after, and the pair removed from the error list is the trailing empty separator.
        Gf.borraUltimoError();
        Gf.borraUltimoWarning();
        assertEquals(1, Gf.errCount());
        assertEquals(Arrays.asList("1", "Primero", "", "", "3", "Segundo"), Gf.getListaErrores());
        assertTrue(Gf.getListaWarning().isEmpty());
        // Record names are counted without regard to case under the upper-case key. "Detalle" and
        // "DETALLE" count as two read, "detalle" as one imported.
        Gf.addRegistroLeido("Detalle");
        Gf.addRegistroLeido("DETALLE");
        Gf.addRegistroImportado("detalle");
        assertEquals(2, ((java.util.HashMap) Gf.getEstadisticasTotales().get("LEIDOS")).get("DETALLE"));
        assertEquals(1, ((java.util.HashMap) Gf.getEstadisticasTotales().get("IMPORTADOS")).get("DETALLE"));
        // errClear brings the count back to zero.
        Gf.errClear();
        assertEquals(0, Gf.errCount());
    }
}
