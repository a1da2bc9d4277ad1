package com.selbezo.Configuracion;

/**
 * La configuracion del motor: sus entradas (campos) y sus tablas.
 */
public interface IGestorConfiguracion
{
    /**
     * Fields and tables are each looked up by name.
     */
    RegEntrada getEntrada(String Campo);

    RegTabla getTabla(String Tabla);
}
