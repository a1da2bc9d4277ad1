/*
 * Checks ValidacionCaracteres, the pass that looks for characters not allowed in each field. It
 * corrects what it can and lists the rest as errors, stopping at the error limit. Its corrections
 * are kept in temporary files whose names start with "virtual", so later passes on the same path
 * read the corrected lines until eliminaFicherosTemporales deletes them. The pass also reports
 * progress to listeners and can be cancelled through the gestor.
 */
package com.selbezo.GestionFicheros;

import static com.selbezo.GestionFicheros.Pruebas.DECLARANTE;
import static com.selbezo.GestionFicheros.Pruebas.DETALLE;
import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionCaracteres;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionEstructura;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionPrevia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidacionCaracteresTest
{
    /**
     * The error message for a bad character; the warning version expected here ends with "1".
     */
    private static final String INVALIDO = "El dato contiene caracteres no v\u00e1lidos";
    private final GestorFicheros Gf = Pruebas.gestor();
    private final ValidacionCaracteres Caracteres = new ValidacionCaracteres(Gf);

    @Test
    public void corrigeLoQuePuedeYSustituyeLoIndicado() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE.replace("JUAN PEREZ", "Juan P\u00e9rez").replace("      ", "ABCDEF"),
                                         DETALLE.replace("ES", "XX"));
        assertTrue(Caracteres.validaCaracteres(Fichero));
        assertTrue(Gf.getListaErrores().isEmpty());
        assertEquals(Arrays.asList("1", INVALIDO + "1"), Gf.getListaWarning());
        assertEquals(Arrays.asList(DECLARANTE.replace("      ", "ABCDEF"), DETALLE),
                     new ValidacionPrevia(Gf).getTipoRegistros(Fichero));
    }

    @Test
    public void loQueNingunaCorreccionArreglaEsErrorHastaElLimite() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE.replace("2024", "2O24"), DETALLE, DETALLE.replace("240315", "24O315"));
        assertFalse(Caracteres.validaCaracteres(Fichero));
        assertEquals(Arrays.asList("1", INVALIDO, "", "", "3", INVALIDO, "", ""), Gf.getListaErrores());
        Gf.setMaxErrores(1);
        assertFalse(Caracteres.validaCaracteres(Fichero));
        assertTrue(Caracteres.getSuperoNumeroMaximoErrores());
        assertEquals(Arrays.asList("1", INVALIDO, "", ""), Gf.getListaErrores());
        assertTrue(Caracteres.validaCaracteres(Pruebas.fichero(DECLARANTE, DETALLE)));
    }

    @Test
    public void avisaDelProgresoYSePuedeCancelar() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE);
        final List Eventos = new ArrayList();
        // The listener sees progressInit with 0 and the record count, then one progressPerformed
        // per line. No end event is recorded in this run.
        Gf.addProgressListener(new IProgressListener()
        {
            public void progressInit(int Min, int Max) {Eventos.add("init " + Min + "-" + Max);}
            public void progressPerformed(int EnCada) {Eventos.add("+" + EnCada);}
            public void progressEnd(int Min, int Max) {Eventos.add("end");}
        });
        assertEquals(3, Caracteres.getNumRegistros(Fichero));
        assertTrue(Caracteres.validaCaracteres(Fichero));
        assertEquals(Arrays.asList("init 0-3", "+1", "+1", "+1"), Eventos);

        // The second listener cancels on the first progress step, which makes the pass return
        // false.
        Gf.addProgressListener(new IProgressListener()
        {
            public void progressInit(int Min, int Max) {}
            public void progressPerformed(int EnCada) {Gf.cancelar();}
            public void progressEnd(int Min, int Max) {}
        });
        assertFalse(Caracteres.validaCaracteres(Fichero));
    }

    private static List temporales()
    {
        // The entries in the system temp directory whose names start with "virtual".
        return Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list((Dir, Nombre) -> Nombre.startsWith("virtual")));
    }

    @Test
    public void lasCorreccionesLleganALaSiguientePasadaHastaBorrarLosTemporales() throws Exception
    {
        List Antes = temporales();
        String Fichero = Pruebas.fichero(DECLARANTE.replace("678Z", "678z"), DETALLE, "2124" + DETALLE.substring(4));
        ValidacionEstructura Estructura = new ValidacionEstructura(Gf);
        assertTrue(Caracteres.validaCaracteres(Fichero));
        assertFalse(Estructura.validaEstructura(Fichero));
        assertEquals(Arrays.asList("3", "Modelo distinto del declarado", "", ""), Gf.getListaErrores());

        assertTrue(Estructura.eliminaFicherosTemporales());
        assertEquals(Antes, temporales());
        assertFalse(Estructura.validaEstructura(Fichero));
        assertEquals(Arrays.asList("2", "El dato deber\u00eda ser 12345678z", "", "", "3", "Modelo distinto del declarado", "", "",
                                   "3", "El dato deber\u00eda ser 12345678z", "", ""), Gf.getListaErrores());
    }
}
