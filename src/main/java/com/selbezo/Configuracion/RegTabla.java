package com.selbezo.Configuracion;

/**
 * Tabla de la configuracion del motor.
 */
public class RegTabla
{
    private String tablaEstados = "";

    /**
     * Stores the value as given, null included.
     */
    public RegTabla(String TablaEstados)
    {
        this.tablaEstados = TablaEstados;
    }

    public String getTablaEstados(){return this.tablaEstados;}
}
