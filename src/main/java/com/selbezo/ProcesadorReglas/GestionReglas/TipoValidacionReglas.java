package com.selbezo.ProcesadorReglas.GestionReglas;

/**
 * Tipos de reglas que el motor dispara.
 */
public class TipoValidacionReglas
{
    /**
     * Plain int codes, 0 to 3, passed as the rule type to declararRegla.
     */
    public static final int DispararLasReglasValidacionYOperacion = 0;
    public static final int DispararReglasRegistro = 1;
    public static final int DispararReglasFichero = 2;
    public static final int DispararReglasWarning = 3;
}
