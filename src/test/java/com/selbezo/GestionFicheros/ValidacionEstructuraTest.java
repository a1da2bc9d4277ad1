/*
 * Checks ValidacionEstructura, the pass that enforces record order rules (secuencias). The rules
 * come from the design file and from agregarSecuencia; each has a type name and an argument
 * string. establecerEstadoReglaSecuencia switches a rule off, borrarSecuencias clears rules, and
 * addNumeroRegistroParaSecuencias feeds in records counted as read before the file. Rules added to
 * an object stay for its later calls. A run that stops early must not leave read records that
 * change the next run.
 */
package com.selbezo.GestionFicheros;

import static com.selbezo.GestionFicheros.Pruebas.DECLARANTE;
import static com.selbezo.GestionFicheros.Pruebas.DETALLE;
import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionEstructura;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionSecuenciasEx;

import java.util.Arrays;

import org.junit.Test;

public class ValidacionEstructuraTest
{
    private final GestorFicheros Gf = Pruebas.gestor();
    private final ValidacionEstructura Estructura = new ValidacionEstructura(Gf);

    /**
     * Expects exactly one error: the line, the message and two empty entries.
     */
    private void fallaEn(String Fichero, String Linea, String Mensaje)
    {
        assertFalse(Estructura.validaEstructura(Fichero));
        assertEquals(Arrays.asList(Linea, Mensaje, "", ""), Gf.getListaErrores());
    }

    @Test
    public void lasSecuenciasDelDisenoYLasAgregadasSeCumplenSiEstanHabilitadas() throws Exception
    {
        assertTrue(Estructura.validaEstructura(Pruebas.fichero(DECLARANTE, DETALLE, DETALLE)));
        String SinDeclarante = Pruebas.fichero(DETALLE, DECLARANTE, DETALLE);
        fallaEn(SinDeclarante, "1", "DETALLE SIN DECLARANTE");
        // el primer detalle se compara con el NIF del ultimo declarante leido (%NIF%)
        assertTrue(Estructura.establecerEstadoReglaSecuencia("RequiereAntes", "2,1", false));
        assertTrue(Estructura.validaEstructura(SinDeclarante));

        Estructura.agregarSecuencia("Obligatoriamente_Primer_Registro", "1", "El declarante va primero", false);
        fallaEn(SinDeclarante, "2", "El declarante va primero");
        assertTrue(Estructura.establecerEstadoReglaSecuencia("Obligatoriamente_Primer_Registro", "1", false));
        assertTrue(Estructura.validaEstructura(SinDeclarante));
    }

    @Test
    public void lasReglasFinalesSeCompruebanAlAcabar() throws Exception
    {
        String SinDetalles = Pruebas.fichero(DECLARANTE, DETALLE, DECLARANTE);
        fallaEn(SinDetalles, "4", "DECLARANTE SIN DETALLES");
        // Switching off Si_Minimo_De with "1,1,2" removes that end-of-file error.
        Estructura.establecerEstadoReglaSecuencia("Si_Minimo_De", "1,1,2", false);
        assertTrue(Estructura.validaEstructura(SinDetalles));
    }

    @Test
    public void unaValidacionQueAcabaAntesNoDejaRegistrosLeidosALaSiguiente() throws Exception
    {
        String SinDeclarante = Pruebas.fichero(DETALLE, DECLARANTE, DETALLE);
        // Each call is checked against a fresh result. The end-of-file error first, then the
        // missing declarant, then a stop at the first error with limit 1. After that stop, the
        // missing-declarant error must appear exactly as before.
        fallaEn(Pruebas.fichero(DECLARANTE, DETALLE, DECLARANTE), "4", "DECLARANTE SIN DETALLES");
        fallaEn(SinDeclarante, "1", "DETALLE SIN DECLARANTE");
        Gf.setMaxErrores(1);
        fallaEn(Pruebas.fichero("1000" + DECLARANTE.substring(4)), "1", "El dato no puede ser 000");
        Gf.setMaxErrores(Integer.MAX_VALUE);
        fallaEn(SinDeclarante, "1", "DETALLE SIN DECLARANTE");
        Estructura.agregarSecuencia("Dos_Seguidos_No", "1", "Dos declarantes seguidos", false);
        fallaEn(Pruebas.fichero(DECLARANTE, DECLARANTE, DETALLE), "2", "Dos declarantes seguidos");
        assertTrue(Estructura.validaEstructura(Pruebas.fichero(DECLARANTE, DETALLE)));
    }

    @Test
    public void unMensajeWarningEsUnAviso() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE);
        Estructura.validaEstructura(Fichero);
        // A message starting "WARNING:" makes the rule a warning. The prefix is dropped from the
        // text, the error list stays empty, and the pass returns true.
        Estructura.agregarSecuencia("Dos_Seguidos_No", "2", "WARNING:Dos detalles seguidos", false);
        assertTrue(Estructura.validaEstructura(Fichero));
        assertTrue(Gf.getListaErrores().isEmpty());
        assertEquals(Arrays.asList("3", "Dos detalles seguidos"), Gf.getListaWarning());
    }

    @Test
    public void losRegistrosYaLeidosYBorrarSecuenciasCuentanEnLaComprobacion() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE);
        assertTrue(Estructura.validaEstructura(Fichero));
        Estructura.agregarSecuencia("Dos_Seguidos_No", "1", "Dos declarantes seguidos", false);
        assertTrue(Estructura.validaEstructura(Fichero));
        assertTrue(Estructura.addNumeroRegistroParaSecuencias("1", 1));
        fallaEn(Fichero, "1", "Dos declarantes seguidos");
        // After borrarSecuencias the added rule is gone, so the same earlier record no longer
        // causes an error.
        assertTrue(Estructura.borrarSecuencias());
        assertTrue(Estructura.addNumeroRegistroParaSecuencias("1", 1));
        assertTrue(Estructura.validaEstructura(Fichero));
    }

    @Test
    public void lasDemasReglasDeSecuencia() throws Exception
    {
        String TresDetalles = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE, DETALLE);
        assertTrue(Estructura.validaEstructura(TresDetalles));
        Estructura.agregarSecuencia("Maximo_Seguidos_De", "2,2", "Mas de dos detalles seguidos", false);
        fallaEn(TresDetalles, "4", "Mas de dos detalles seguidos");

        assertTrue(Estructura.borrarSecuencias());
        Estructura.agregarSecuencia("Varios_Requieren", "1,2", "Declarante sin detalles", false);
        fallaEn(Pruebas.fichero(DECLARANTE, DECLARANTE, DETALLE), "2", "Declarante sin detalles");

        // un declarante en el primer registro vacia lo leido antes del fichero
        String UnDeclarante = Pruebas.fichero(DECLARANTE, DETALLE);
        assertTrue(Estructura.borrarSecuencias());
        Estructura.agregarSecuencia("SiPrimero_VaciarSecuenciasLeidas", "1", "", false);
        Estructura.agregarSecuencia("Varios_Requieren", "1,2", "Declarante sin detalles", false);
        Estructura.addNumeroRegistroParaSecuencias("1", 1);
        assertTrue(Estructura.validaEstructura(UnDeclarante));
    }

    @Test
    public void otraClaseDeSecuenciasElegidaPorSuNombreAnadeSuComprobacion() throws Exception
    {
        Gf.setnombreClaseValidacionesSecuencia(ValidacionSecuenciasEx.class.getName());
        ValidacionEstructura ConEx = new ValidacionEstructura(Gf);
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE);
        assertTrue(ConEx.validaEstructura(Fichero));
        ConEx.agregarSecuencia("Dos_Seguidos_No", "NuevaFuncion", "", false);
        assertFalse(ConEx.validaEstructura(Fichero));
        assertEquals(Arrays.asList("1", "Error en nueva funcion", "", ""), Gf.getListaErrores());
    }
}
