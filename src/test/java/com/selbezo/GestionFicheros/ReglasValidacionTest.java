/*
 * Checks ReglasValidacion, the pass that reads a fixed-width file line by line, formats each
 * field, runs field and record rules, and adds the records to the motor. The instance initialiser
 * gives the gestor the test design file and then builds one pass for each test over a fresh motor.
 * Results are read back in three ways. The first is the motor's tables, through registros. The
 * second is the error list, where each entry is line, message, line and rule name, and the warning
 * list, which holds line and message. The third is the statistics map.
 */
package com.selbezo.GestionFicheros;

import static com.selbezo.GestionFicheros.Pruebas.DECLARANTE;
import static com.selbezo.GestionFicheros.Pruebas.DETALLE;
import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.BOE.ReglasValidacion;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionPrevia;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Motor.MotorEnMemoria;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ReglasValidacionTest
{
    private final GestorPrincipal Gp = new GestorPrincipal();
    private final MotorEnMemoria Motor = Pruebas.motor(Gp);
    private final GestorFicheros Gf = new GestorFicheros(Gp);
    private ReglasValidacion Reglas;

    {
        // The design file is set on the gestor before the pass that reads it is built.
        Gf.setnombreFicheroTraducciones(Pruebas.DISENO);
        Reglas = new ReglasValidacion(Gf, Motor);
    }

    // Los registros que guarda el motor en la tabla, en orden.
    private List registros(String Tabla)
    {
        List Res = new ArrayList();
        Motor.moveFirst(Tabla);
        // Counts down from recordCount instead of relying on moveNext. On the last record moveNext
        // stays in place and returns the same id again.
        for (long I = Motor.recordCount(Tabla); I > 0; I--)
        {
            Res.add(Motor.obtenerRegistroDatosTabla(Tabla));
            Motor.moveNext(Tabla);
        }
        return Res;
    }

    @Test
    public void importaLosRegistrosConSusValoresFormateados() throws Exception
    {
        // The third line differs in SALDO and country. The expected results give a worked pair:
        // "N00150" imports as "-1.5" and " 00020" as "0.2", while the first detail keeps PAIS ES.
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE.replace("N00150", " 00020").replace("ES", "FR"));
        assertTrue(Reglas.reglasDeValidacion(Fichero));
        assertTrue(Gf.getListaErrores().isEmpty());

        HashMap Declarante = (HashMap) registros("DECLARANTE").get(0);
        assertEquals("JUAN PEREZ", Declarante.get("NOMBRE"));
        assertEquals("15032024", Declarante.get("FECHA"));
        assertEquals("ALTA", Declarante.get("TIPO"));
        HashMap Detalle = (HashMap) registros("DETALLE").get(0);
        assertEquals("123.45", Detalle.get("IMPORTE"));
        assertEquals("-1.5", Detalle.get("SALDO"));
        assertEquals("150324", Detalle.get("FECHAALTA"));
        assertEquals("DCBA", Detalle.get("CODIGO"));
        assertEquals("ES", Detalle.get("PAIS"));
        assertEquals("PENDIENTE", Detalle.get("ESTADO"));
        assertEquals("0.2", ((HashMap) registros("DETALLE").get(1)).get("SALDO"));

        // Ids come from one counter shared by all tables in MotorEnMemoria. The single declarant
        // gets 2 and the two details get 3 and 4.
        assertEquals(Arrays.asList(new Long(2)), Reglas.getRegistrosAgregados().get("DECLARANTE"));
        assertEquals(Arrays.asList(new Long(3), new Long(4)), Reglas.getRegistrosAgregados().get("DETALLE"));
        // The IMPORTADOS statistic maps each table to the count of records imported into it.
        assertEquals(2, ((HashMap) Gf.getEstadisticasTotales().get("IMPORTADOS")).get("DETALLE"));
    }

    @Test
    public void lasReglasDeCampoYDeRegistroDanErroresYAvisosEnSuLinea() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE.replace("JUAN PEREZ  ", "DESCONOCIDO "),
                                         DETALLE.replace("00012345", "00000000"),
                                         DETALLE.replace("N00150", " 00000"));
        assertFalse(Reglas.reglasDeValidacion(Fichero));
        // The field rule error leaves IMPORTE unset in the first detail. The flagged name gives a
        // warning only, and NOMBRE is stored as ANONIMO.
        assertEquals(Arrays.asList("2", "Importe a cero", "2", "V_IMPORTE", "3", "Saldo a cero", "3", "R_SALDO"), Gf.getListaErrores());
        assertEquals(Arrays.asList("1", "Nombre desconocido1"), Gf.getListaWarning());
        assertEquals("ANONIMO", ((HashMap) registros("DECLARANTE").get(0)).get("NOMBRE"));
        assertNull(((HashMap) registros("DETALLE").get(0)).get("IMPORTE"));
        // el mismo objeto importa despues un fichero correcto
        assertTrue(Reglas.reglasDeValidacion(Pruebas.fichero(DECLARANTE, DETALLE)));
    }

    @Test
    public void alLlegarAlLimiteDeErroresParaYDeshaceLaImportacion() throws Exception
    {
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE.replace("00012345", "00000000"), DETALLE);
        // Runs the previous pass first. It fills the LEIDOS counts checked at the end, which show
        // 2 DETALLE lines read even though the import stops.
        new ValidacionPrevia(Gf).validaPreviaFichero(Fichero);
        Gf.setMaxErrores(1);
        // The text returned by salidaError for this run must not contain CORTAR.
        String Log = Pruebas.salidaError(() -> assertFalse(Reglas.reglasDeValidacion(Fichero)));
        assertTrue(Reglas.getSuperoNumeroMaximoErrores());
        assertEquals(0, Motor.recordCount("DECLARANTE"));
        assertEquals(0, Motor.recordCount("DETALLE"));
        assertFalse(Log, Log.contains("CORTAR"));
        assertEquals(2, ((HashMap) Gf.getEstadisticasTotales().get("LEIDOS")).get("DETALLE"));
    }

    @Test
    public void unaInicializacionQueFallaDaSusErroresUnaSolaVez() throws Exception
    {
        Motor.declararRegla(TipoValidacionReglas.DispararLasReglasValidacionYOperacion, "V_ESTADO", "ESTADO", "!PENDIENTE", "Estado pendiente");
        GestorFicheros ConDosCampos = new GestorFicheros(Gp);
        ConDosCampos.setnombreFicheroTraducciones(Pruebas.DISENO);
        ConDosCampos.addnombreFicheroTraducciones(Pruebas.ficheroLiteral("<Diseno><InicializacionTabla><Tabla>DETALLE"
            + "<Campo>ESTADO</Campo><Valor>PENDIENTE</Valor><Campo>PAIS</Campo><Valor>ES</Valor></Tabla></InicializacionTabla></Diseno>"));
        assertFalse(new ReglasValidacion(ConDosCampos, Motor).reglasDeValidacion(Pruebas.fichero(DECLARANTE, DETALLE)));
        assertEquals(Arrays.asList("2", "Estado pendiente", "2", "V_ESTADO"), ConDosCampos.getListaErrores());
    }

    @Test
    public void losRegistrosAgregadosSeComparanEnTodosSusCampos() throws Exception
    {
        Reglas.establecerCamposDeTablaConPosibilidadDeAgregar("detalle", new ArrayList(Arrays.asList("NIFDETALLE", "PAIS")));
        String Fichero = Pruebas.fichero(DECLARANTE, DETALLE, DETALLE.replace("ES", "FR"), DETALLE);
        assertTrue(Reglas.reglasDeValidacion(Fichero));
        assertEquals(Arrays.asList("4", "Registro ya agregado"), Gf.getListaWarning());
        assertEquals(2, registros("DETALLE").size());
        assertEquals("FR", ((HashMap) registros("DETALLE").get(1)).get("PAIS"));
        // sin WarningAgregado en su tabla el registro repetido no se agrega ni da aviso
        Reglas.establecerCamposDeTablaConPosibilidadDeAgregar("declarante", new ArrayList(Arrays.asList("NIF")));
        assertTrue(Reglas.reglasDeValidacion(Pruebas.fichero(DECLARANTE, DECLARANTE)));
        assertEquals(1, registros("DECLARANTE").size());
        assertTrue(Gf.getListaWarning().isEmpty());
    }

    @Test
    public void importaLosCamposDelFicheroDeDatosAdicionales() throws Exception
    {
        // Each line of the additional data file supplies OBSERVACIONES for the matching detail, so
        // the second detail gets "OBSERVA 2".
        Gf.setRutaDatosAdicionales(Pruebas.fichero("2OBSERVA 1", "2OBSERVA 2"));
        assertTrue(Reglas.reglasDeValidacion(Pruebas.fichero(DECLARANTE, DETALLE, DETALLE)));
        assertEquals("OBSERVA 2", ((HashMap) registros("DETALLE").get(1)).get("OBSERVACIONES"));
    }
}
