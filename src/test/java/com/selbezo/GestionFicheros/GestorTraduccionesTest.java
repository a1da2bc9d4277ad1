/*
 * Tests GestorTraduccionesBOE on the test design merged with a small second design held in memory.
 * It covers lookups of tables, fields, constants, variables, configuration, sequences, table
 * initialisation and rules. It also covers rejecting malformed XML, substituting #constant# and
 * %variable% markers, and validating field values under AEAT rules. The @Before method loads both
 * designs into a new manager before each test, so every test sees their merged content.
 */
package com.selbezo.GestionFicheros;

import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;
import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class GestorTraduccionesTest
{
    private GestorTraduccionesBOE Gestor;

    private static InputStream segundoDiseno()
    {
        // Adds the constant EJERCICIO, an empty constant VACIA, an empty configuration entry
        // ENTORNO, and an initialisation of table OTRA whose value is empty. The tests expect each
        // empty element to read as "".
        return new ByteArrayInputStream(("<Otro><Constantes><EJERCICIO>2024</EJERCICIO><VACIA/></Constantes><Configuracion><ENTORNO/></Configuracion>"
            + "<InicializacionTabla><Tabla>OTRA<Campo>NOTA</Campo><Valor/></Tabla></InicializacionTabla></Otro>").getBytes());
    }

    @Before
    public void cargar() throws Exception
    {
        Gestor = new GestorTraduccionesBOE();
        // Both streams go in one call; true means the whole set loaded.
        assertTrue(Gestor.cargarEstructura(new InputStream[] {new FileInputStream(Pruebas.DISENO), segundoDiseno()}));
    }

    @Test
    public void cargaVariosDisenosYRespondeLoQueContienen() throws Exception
    {
        // Table lookup ignores case: "declarante" finds DECLARANTE.
        assertEquals("40", Gestor.getTabla("declarante").get("LONGITUD"));
        // DETALLE sits at index 3; an unknown table gives -1.
        assertEquals(3, Gestor.getTableIndex("DETALLE"));
        assertEquals(-1, Gestor.getTableIndex("NINGUNA"));
        // The entry is a pair. The first element is a map holding the record's CONSTANTE "2". The
        // second is the list of its 16 field names, starting with MODELOD.
        ArrayList Entrada = Gestor.getTablaEntry("DETALLE");
        assertEquals("2", ((HashMap) Entrada.get(0)).get("CONSTANTE"));
        assertEquals("MODELOD", ((ArrayList) Entrada.get(1)).get(0));
        assertEquals(16, ((ArrayList) Entrada.get(1)).size());
        assertEquals("10", Gestor.getTablaAuxiliar("DETALLE").get("LONGITUD"));
        assertEquals("An", Gestor.getCampo("nombre").get("TIPODATO"));
        assertEquals("123", Gestor.getConstantes().get("MODELO"));
        // Constants from both designs are merged: MODELO comes from the file and EJERCICIO from
        // the in-memory design.
        assertEquals("2024", Gestor.getConstantes().get("EJERCICIO"));
        assertTrue(Gestor.getVariables().containsKey("NIF"));
        assertEquals("1", Gestor.getConfiguracion().get("VERSION"));
        assertEquals("", Gestor.getConstantes().get("VACIA"));
        assertEquals("", Gestor.getConfiguracion().get("ENTORNO"));
        // The first sequence is the plain string "2,1"; the second is a map carrying its MENSAJE.
        assertEquals("2,1", Gestor.getSecuencias().get(0));
        assertEquals("DETALLE SIN DECLARANTE", ((HashMap) Gestor.getSecuencias().get(1)).get("MENSAJE"));
        // Initialisation lists alternate field name and value, with an empty value kept as "".
        assertEquals(Arrays.asList("ESTADO", "PENDIENTE"), Gestor.getCamposInicializacionTablas().get("DETALLE"));
        assertEquals(Arrays.asList("NOTA", ""), Gestor.getCamposInicializacionTablas().get("OTRA"));
        // Each rule list holds the table name followed by the list of its rule names.
        assertEquals(Arrays.asList("DETALLE", Arrays.asList("R_SALDO")), Gestor.getReglasRegistro());
        assertEquals(Arrays.asList("DECLARANTE", Arrays.asList("F_NOMBRE")), Gestor.getReglasFichero());

        InputStream[] Disenos = {new FileInputStream(Pruebas.DISENO), segundoDiseno()};
        // The static loader reads rules straight from streams by kind. With a table name, given
        // here in lower case, it returns only that table's rule names.
        assertEquals(Arrays.asList("DETALLE", Arrays.asList("R_SALDO")),
                     GestorTraducciones.cargarEstructuraReglasRegistroReglasFichero(Disenos, "Registro"));
        assertEquals(Arrays.asList("F_NOMBRE"),
                     GestorTraducciones.cargarEstructuraReglasRegistroReglasFichero(new InputStream[] {new FileInputStream(Pruebas.DISENO)}, "Fichero", "declarante"));
    }

    @Test
    public void unDisenoMalFormadoNoSeCarga()
    {
        // Truncated XML makes cargarEstructura return false and log a message containing
        // "::cargarEstructura".
        String Log = Pruebas.salidaError(() -> assertFalse(Gestor.cargarEstructura(new ByteArrayInputStream("<Diseno><Tabla>".getBytes()))));
        assertTrue(Log.contains("::cargarEstructura"));
    }

    @Test
    public void traduceConstantesYVariables()
    {
        Gestor.getVariables().put("NIF", "12345678Z");
        // #NAME# is replaced by a constant and %NAME% by a variable.
        assertEquals("Modelo 123 de 12345678Z", Gestor.traduceCadena("Modelo #MODELO# de %NIF%"));
        HashMap Campos = new HashMap();
        Campos.put("IMPORTE", "10");
        // When a field map is passed, %importe% resolves from it regardless of case. %NIF% stays
        // literal even though the variable NIF is set.
        assertEquals("123: 10 %NIF%", Gestor.traduceCadena("#MODELO#: %importe% %NIF%", Campos));
        // sin su pareja de separadores la cadena queda como estaba
        assertEquals("#MODELO", Gestor.traduceCadena("#MODELO"));
        // An unknown constant is left as written.
        assertEquals("#DESCONOCIDA#", Gestor.traduceCadena("#DESCONOCIDA#"));
    }

    @Test
    public void validaCamposSegunLaAEAT()
    {
        String Invalido = "El dato contiene caracteres no v\u00e1lidos";
        assertTrue(Gestor.validaCampo("NOMBRE", "JUAN PEREZ").isEmpty());
        // NOMBRE accepts "JUAN PEREZ" but not the longer "JUAN PEREZ GIL". It also rejects lower
        // case and a double blank.
        assertEquals(Arrays.asList("El dato supera la longitud m\u00e1xima"), Gestor.validaCampo("NOMBRE", "JUAN PEREZ GIL"));
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("NOMBRE", "Juan"));
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("NOMBRE", "JUAN  PEREZ"));
        // FECHA accepts digits only.
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("FECHA", "2024031A"));
        // SALDO needs the 'N' sign followed by digits, and an all-zero value with the sign is
        // refused.
        assertTrue(Gestor.validaCampo("SALDO", "N00150").isEmpty());
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("SALDO", "X00150"));
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("SALDO", "N00000"));
        // SEPARADOR accepts only a blank.
        assertTrue(Gestor.validaCampo("SEPARADOR", " ").isEmpty());
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("SEPARADOR", "X"));
        // TIPO accepts B and ':' but not C.
        assertTrue(Gestor.validaCampo("TIPO", "B").isEmpty());
        assertTrue(Gestor.validaCampo("TIPO", ":").isEmpty());
        assertEquals(Arrays.asList(Invalido), Gestor.validaCampo("TIPO", "C"));
        assertTrue(Gestor.validaCampo("NIF", "12345678Z").isEmpty());
        // An invalid NIF gets its own message rather than the generic one.
        assertEquals(Arrays.asList("NIF no valido"), Gestor.validaCampo("NIF", "1234 678Z"));
    }

    @Test
    public void validaLaCondicionDelCampo()
    {
        // validaCampoEx checks each field's condition: MODELOD must equal the declared model 123,
        // and MODELO refuses 000.
        assertTrue(Gestor.validaCampoEx(Gestor.getCampo("MODELOD"), "123").isEmpty());
        assertEquals(Arrays.asList("Modelo distinto del declarado"), Gestor.validaCampoEx(Gestor.getCampo("MODELOD"), "124"));
        assertTrue(Gestor.validaCampoEx(Gestor.getCampo("MODELO"), "123").isEmpty());
        assertEquals(Arrays.asList("El dato no puede ser 000"), Gestor.validaCampoEx(Gestor.getCampo("MODELO"), "000"));
    }
}
