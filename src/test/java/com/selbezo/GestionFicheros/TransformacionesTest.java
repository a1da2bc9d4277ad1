/*
 * Checks the transformations applied to a value by name, with their arguments before a colon, and
 * their chaining through GestorFicheros. A result starting "1:" carries a changed value.
 * MAYUSCULASACENTUADAS on a value with no accents gives "0:". SIVACIO on a non-empty value returns
 * the input with no prefix. An unknown name or a bad argument gives null. The gestor takes a
 * semicolon list and then hands out each result and its prefix in turn.
 */
package com.selbezo.GestionFicheros;

import static org.junit.Assert.*;

import com.selbezo.GestionFicheros.Importacion.transformaciones;

import org.junit.Test;

public class TransformacionesTest
{
    private final transformaciones Trans = new transformaciones();

    @Test
    public void ajustaNombresYNifs()
    {
        // AJUSTARNOMBRE upper-cases, turns "*" and the accented letter into spaces, and moves the
        // two leading spaces to the end. The 12-character input stays 12 characters long.
        assertEquals("1:ANA L PEZ   ", Trans.ejecutarTransformacion("  ana*l\u00f3pez ", "AJUSTARNOMBRE"));
        assertEquals("1:12345678Z", Trans.ejecutarTransformacion("12.345.678-z", "AJUSTARNIF"));
        // AJUSTARNIF drops dots and dashes, upper-cases the letter, and left-pads the digits with
        // zeros to eight. For example, "1234567z" becomes "01234567Z".
        assertEquals("1:01234567Z", Trans.ejecutarTransformacion("1234567z", "AJUSTARNIF"));
    }

    @Test
    public void cadaTransformacionDaSuResultado()
    {
        assertEquals("1:15032024", Trans.ejecutarTransformacion("2024-03-15", "DDMMYYYY:CDATE"));
        assertEquals("1:N", Trans.ejecutarTransformacion("  ", "SIVACIO:N"));
        assertEquals("AB", Trans.ejecutarTransformacion("AB", "SIVACIO:N"));
        assertEquals("1:5", Trans.ejecutarTransformacion("0", "SICERO:5"));
        // The argument is fill character and length: "0,5" pads 42 to "00042", and " ,4" pads it
        // on the right to "42  ".
        assertEquals("1:00042", Trans.ejecutarTransformacion("42", "0,5:RELLENAIZQUIERDA"));
        assertEquals("1:42  ", Trans.ejecutarTransformacion("42", " ,4:RELLENADERECHA"));
        assertEquals("1:CAMI\u00d3N", Trans.ejecutarTransformacion("cami\u00f3n", "MAYUSCULAS"));
        // Only the accented letter is upper-cased and loses its accent, so "camión" becomes
        // "camiOn".
        assertEquals("1:camiOn", Trans.ejecutarTransformacion("cami\u00f3n", "MAYUSCULASACENTUADAS"));
        assertEquals("0:CAMION", Trans.ejecutarTransformacion("CAMION", "MAYUSCULASACENTUADAS"));
        assertEquals("1:AB C", Trans.ejecutarTransformacion("AB*C", "CARACTERESNOALFANUM"));
        assertEquals("1:AB C", Trans.ejecutarTransformacion("AB1C", "CARACTERESNOALFABETICOS"));
        assertEquals("1:X", Trans.ejecutarTransformacion("ABC", "X:CTE"));
        assertEquals("1:ABC", Trans.ejecutarTransformacion("ABC", "LONGITUDREGISTRO"));
    }

    @Test(timeout = 5000)
    public void unaTransformacionDesconocidaDaNull()
    {
        String Log = Pruebas.salidaError(() -> assertNull(Trans.ejecutarTransformacion("ABC", "INVENTADA")));
        assertTrue(Log.contains("INVENTADA"));
        // A padding length of zero, or a missing fill character, is rejected with null.
        assertNull(Trans.ejecutarTransformacion("42", "0:RELLENAIZQUIERDA"));
        assertNull(Trans.ejecutarTransformacion("42", ",5:RELLENAIZQUIERDA"));
    }

    @Test
    public void encadenaTransformacionesDesdeElGestor()
    {
        GestorFicheros Gf = Pruebas.gestor();
        // Names match regardless of case. Each transformation starts from the original value, not
        // from the previous result, so MAYUSCULAS on "josé" gives "JOSÉ". After the list is used
        // up, the next result is null and the prefix is empty.
        assertTrue(Gf.transfCargaTransformaciones("jos\u00e9", "mayusculasacentuadas;Mayusculas"));
        assertEquals("josE", Gf.transfDameSiguienteTransformacion());
        assertEquals("1", Gf.transfDameColetilla());
        assertEquals("JOS\u00c9", Gf.transfDameSiguienteTransformacion());
        assertNull(Gf.transfDameSiguienteTransformacion());
        assertEquals("", Gf.transfDameColetilla());
    }

    @Test
    public void usaOtraClaseDeTransformacionesPorSuNombre()
    {
        GestorFicheros Gf = Pruebas.gestor();
        // The class is chosen by its full name. TransformacionesPrueba wraps any value in angle
        // brackets, and the gestor hands back the text after its "1:" prefix.
        Gf.setnombreClaseTransformaciones(TransformacionesPrueba.class.getName());
        Gf.transfCargaTransformaciones("ABC", "MAYUSCULAS");
        assertEquals("<ABC>", Gf.transfDameSiguienteTransformacion());
    }
}
