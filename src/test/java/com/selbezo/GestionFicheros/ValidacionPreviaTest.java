/*
 * Checks ValidacionPrevia, the first pass over a file. It counts the lines and their types, checks
 * each line's type code, length and model, can demand CR LF line ends, and checks an additional
 * data file against the main one. One ValidacionPrevia and gestor are reused in each test, so
 * fallaEn's exact match also shows that errors from an earlier call are not carried over.
 */
package com.selbezo.GestionFicheros;

import static com.selbezo.GestionFicheros.Pruebas.DECLARANTE;
import static com.selbezo.GestionFicheros.Pruebas.DETALLE;
import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionPrevia;

import java.util.Arrays;

import org.junit.Test;

public class ValidacionPreviaTest
{
    private final GestorFicheros Gf = Pruebas.gestor();
    private final ValidacionPrevia Previa = new ValidacionPrevia(Gf);

    private void fallaEn(String Fichero, String Linea, String Mensaje)
    {
        assertFalse(Previa.validaPreviaFichero(Fichero));
        assertEquals(Arrays.asList(Linea, Mensaje, "", ""), Gf.getListaErrores());
    }

    @Test
    public void cuentaLosRegistrosSusTiposYSusLineas() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE);
        assertEquals(3, Previa.getNumRegistros(Fichero));
        // getCabeceraRegistros gives each line's leading type code; getTipoRegistros gives the
        // whole lines.
        assertEquals(Arrays.asList("1", "2", "2"), Previa.getCabeceraRegistros(Fichero));
        assertEquals(Arrays.asList(DECLARANTE, DETALLE, DETALLE), Previa.getTipoRegistros(Fichero));
    }

    @Test
    public void unFicheroCorrectoPasa() throws Exception
    {
        assertTrue(Previa.validaPreviaFichero(Pruebas.fichero(DECLARANTE, DETALLE, DETALLE)));
        assertTrue(Gf.getListaErrores().isEmpty());
        // LEIDOS maps each table to an Integer count of lines read; the counts sum to 3.
        assertEquals(3, ((java.util.HashMap) Gf.getEstadisticasTotales().get("LEIDOS")).values().stream().mapToInt(N -> (Integer) N).sum());
    }

    @Test
    public void cadaFaltaSeDaEnSuLinea() throws Exception
    {
        fallaEn(Pruebas.fichero(DECLARANTE, "3" + DETALLE.substring(1)), "2", "Registro desconocido");
        fallaEn(Pruebas.fichero(DECLARANTE, DETALLE.substring(0, 30), DETALLE), "2", "Longitud de Registro incorrecta");
        fallaEn(Pruebas.fichero(DECLARANTE, DETALLE, DETALLE + "X"), "3", "Registro desconocido");
        fallaEn(Pruebas.fichero(DECLARANTE, DETALLE, "2124" + DETALLE.substring(4)), "3", "Contenido incorrecto en Modelo.");
        fallaEn(Pruebas.ficheroLiteral(""), "1", "El Fichero est\u00e1 vacio");
    }

    @Test
    public void unaTransformacionDeLongitudRegistroQueDaLaLongitudEsUnAviso() throws Exception
    {
        Gf.setnombreClaseTransformaciones(TransformacionesPrueba.class.getName());
        assertTrue(Previa.validaPreviaFichero(Pruebas.fichero(DECLARANTE, DETALLE.substring(0, 38))));
        assertEquals(Arrays.asList("2", "Longitud de Registro incorrecta1"), Gf.getListaWarning());
    }

    @Test
    public void laLecturaEstrictaPideCRLF() throws Exception
    {
        String SoloLF = Pruebas.ficheroLiteral(DECLARANTE + "\r\n" + DETALLE + "\n");
        assertTrue(Previa.validaPreviaFichero(SoloLF));
        Previa.setlecturaDeLineasEstricta(true);
        assertFalse(Previa.validaPreviaFichero(SoloLF));
        assertEquals("2", Gf.getListaErrores().get(0));
        assertTrue(Gf.getListaErrores().get(1).toString().contains("0A (LF) sin caracter OD (CR)"));
        assertTrue(Previa.validaPreviaFichero(Pruebas.fichero(DECLARANTE, DETALLE)));
    }

    @Test
    public void compruebaElFicheroDeDatosAdicionales() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE);
        Gf.setRutaDatosAdicionales(Pruebas.fichero("2OBSERVA 1", "2OBSERVA 2"));
        // A main file path that does not exist fails even with a valid additional file set.
        assertFalse(Previa.validaPreviaFichero(Fichero + ".no"));
        assertTrue(Previa.validaPreviaFichero(Fichero));
        // The additional file cases: a line one character longer gives a length error at 2, a
        // missing line gives "Registro Adicional desconocido" at 2, and an extra line gives the
        // no-correspondence error at 3.
        Gf.setRutaDatosAdicionales(Pruebas.fichero("2OBSERVA 1", "2OBSERVA 22"));
        fallaEn(Fichero, "2", "Longitud de Registro incorrecta");
        Gf.setRutaDatosAdicionales(Pruebas.fichero("2OBSERVA 1"));
        fallaEn(Fichero, "2", "Registro Adicional desconocido");
        Gf.setRutaDatosAdicionales(Pruebas.fichero("2OBSERVA 1", "2OBSERVA 2", "2OBSERVA 3"));
        fallaEn(Fichero, "3", "Registro Adicional sin correspondencia con fichero de datos principal");
    }
}
