package com.selbezo.GestionFicheros;

import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Motor.MotorEnMemoria;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Ayudas comunes de las pruebas: el diseño de pruebas, ficheros de datos BOE y la salida de error.
 */
public class Pruebas
{
    /**
     * A relative path, so tests must run from the project root.
     */
    public static final String DISENO = "src/test/resources/modelo123.xml";

    // Un registro de declarante (tipo 1) y uno de detalle (tipo 2) correctos, de 40 posiciones.
    public static final String DECLARANTE = "112312345678ZJUAN PEREZ  20240315A      ";
    /**
     * Both strings are exactly 40 characters, the LONGITUD of DECLARANTE; any change must keep
     * that length.
     */
    public static final String DETALLE    = "212312345678Z00012345N00150240315 ABCDES";

    // Un GestorFicheros con el diseño de pruebas, como lo crea el motor.
    public static GestorFicheros gestor()
    {
        // A new GestorPrincipal each time, so tests share no state through it.
        GestorFicheros Gf = new GestorFicheros(new GestorPrincipal());
        Gf.setnombreFicheroTraducciones(DISENO);
        return Gf;
    }

    // El motor de pruebas con las tablas y campos del diseño, el registro de la declaracion y sus
    // reglas: de validacion de NOMBRE e IMPORTE, de registro R_SALDO y de fichero F_NOMBRE.
    public static MotorEnMemoria motor(GestorPrincipal Gp)
    {
        MotorEnMemoria Motor = new MotorEnMemoria(Gp);
        Motor.declararTabla("DECLARACION", null);
        Motor.declararTabla("DECLARANTE", "DECLARACION");
        // DETALLE hangs from DECLARANTE, which hangs from the root DECLARACION.
        Motor.declararTabla("DETALLE", "DECLARANTE");
        for (String Campo : new String[] {"NIF", "NOMBRE", "FECHA", "TIPO"}) Motor.declararCampo("DECLARANTE", Campo, "Cadena", "");
        for (String Campo : new String[] {"NIFDETALLE", "FECHAALTA", "SEPARADOR", "CODIGO", "PAIS", "ESTADO", "OBSERVACIONES"})
            Motor.declararCampo("DETALLE", Campo, "Cadena", "");
        Motor.declararCampo("DETALLE", "IMPORTE", "Doble", "0");
        Motor.declararCampo("DETALLE", "SALDO", "Doble", "0");
        Motor.declararRegla(TipoValidacionReglas.DispararLasReglasValidacionYOperacion, "V_NOMBRE", "NOMBRE", "!DESCONOCIDO", "Nombre desconocido");
        Motor.declararRegla(TipoValidacionReglas.DispararLasReglasValidacionYOperacion, "V_IMPORTE", "IMPORTE", "!0.0", "Importe a cero");
        Motor.declararRegla(TipoValidacionReglas.DispararReglasRegistro, "R_SALDO", "SALDO", "!0.0", "Saldo a cero");
        Motor.declararRegla(TipoValidacionReglas.DispararReglasFichero, "F_NOMBRE", "NOMBRE", "!ANONIMO", "Declarante anonimo");
        // The root record is added and committed before any test imports into the engine.
        Motor.añadirRegistro("DECLARACION");
        Motor.commitDataBase();
        return Motor;
    }

    // Fichero temporal en ISO-8859-1 con cada registro seguido de CR LF.
    public static String fichero(String... Registros) throws Exception
    {
        StringBuffer Texto = new StringBuffer();
        // CR LF follows every record, the last one included.
        for (String R : Registros) Texto.append(R).append("\r\n");
        return ficheroLiteral(Texto.toString());
    }

    public static String ficheroLiteral(String Texto) throws Exception
    {
        File F = File.createTempFile("boe", ".txt");
        F.deleteOnExit();
        // ISO-8859-1, the charset FicherosIntermedios reads; any character outside it is written
        // as '?'.
        Files.write(F.toPath(), Texto.getBytes(StandardCharsets.ISO_8859_1));
        return F.getPath();
    }

    // Ejecuta la accion y devuelve lo escrito en la salida de error.
    public static String salidaError(Runnable Accion)
    {
        PrintStream Anterior = System.err;
        ByteArrayOutputStream Salida = new ByteArrayOutputStream();
        // Autoflush, so every println reaches the buffer before it is read.
        System.setErr(new PrintStream(Salida, true));
        try
        {
            Accion.run();
        }
        finally
        {
            // Restored in finally, so a failing assert inside the action still leaves System.err
            // as it was.
            System.setErr(Anterior);
        }
        // Decoded with the default charset.
        return Salida.toString();
    }
}
