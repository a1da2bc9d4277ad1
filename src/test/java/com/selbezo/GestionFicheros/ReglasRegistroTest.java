/*
 * Checks the two rule passes that run over data already held in the motor. ReglasRegistro checks
 * DETALLE records: all of them, or only the ids listed in a map keyed by table. ReglasDeclaracion
 * checks the whole declaration. Errors reach the GestorFicheros list in groups of four: record
 * path, message, path again and rule name. Each test builds its records through the motor before
 * it validates.
 */
package com.selbezo.GestionFicheros;

import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.ReglasDeclaracion;
import com.selbezo.GestionFicheros.Importacion.ReglasRegistro;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Motor.MotorEnMemoria;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class ReglasRegistroTest
{
    private final GestorPrincipal Gp = new GestorPrincipal();
    private final MotorEnMemoria Motor = Pruebas.motor(Gp);
    private final GestorFicheros Gf = Pruebas.gestor();

    /**
     * Adds a DETALLE record and returns its new id. The SALDO goes into that record because
     * añadirRegistro leaves the table's current position on the last record added.
     */
    private long detalle(String Saldo)
    {
        long Id = Motor.añadirRegistro("DETALLE");
        Motor.establecerPartida("SALDO", Saldo);
        return Id;
    }

    @Test
    public void lasReglasDeRegistroSeComprobanSobreLosRegistrosPedidos()
    {
        Motor.añadirRegistro("DECLARANTE");
        long Bueno = detalle("12.5");
        detalle("0.0");
        Motor.setTipoReglaBusqueda(TipoValidacionReglas.DispararReglasWarning);
        ReglasRegistro Reglas = new ReglasRegistro(Gf, Motor);

        // Null checks every DETALLE. Only the second one, with SALDO 0.0, breaks its rule, so its
        // path ends in DETALLE[2].
        assertFalse(Reglas.validar(null));
        assertEquals(Arrays.asList("DECLARACION[1]/DECLARANTE[1]/DETALLE[2]", "Saldo a cero", "DECLARACION[1]/DECLARANTE[1]/DETALLE[2]", "R_SALDO"), Gf.getListaErrores());
        // Validating leaves the motor's rule search type as it was before the call.
        assertEquals(TipoValidacionReglas.DispararReglasWarning, Motor.getTipoReglaBusqueda());

        // Maps the table name to the ids to check. Only the record with SALDO 12.5 is listed, so
        // the call passes and the error list is empty again.
        HashMap Pedidos = new HashMap();
        Pedidos.put("DETALLE", new ArrayList(Arrays.asList(new Long(Bueno))));
        assertTrue(Reglas.validar(Pedidos));
        assertTrue(Gf.getListaErrores().isEmpty());
    }

    @Test
    public void lasReglasDeFicheroSeComprobanSobreTodaLaDeclaracion()
    {
        Motor.añadirRegistro("DECLARANTE");
        Motor.establecerPartida("NOMBRE", "ANONIMO");
        ReglasDeclaracion Reglas = new ReglasDeclaracion(Gf, Motor);
        assertFalse(Reglas.validar(null));
        assertEquals(Arrays.asList("DECLARACION[1]/DECLARANTE[1]", "Declarante anonimo", "DECLARACION[1]/DECLARANTE[1]", "F_NOMBRE"), Gf.getListaErrores());
        // The same ReglasDeclaracion passes after NOMBRE changes, so each call reads the motor's
        // current values.
        Motor.establecerPartida("NOMBRE", "JUAN PEREZ");
        assertTrue(Reglas.validar(null));
        assertEquals(TipoValidacionReglas.DispararLasReglasValidacionYOperacion, Motor.getTipoReglaBusqueda());
    }
}
