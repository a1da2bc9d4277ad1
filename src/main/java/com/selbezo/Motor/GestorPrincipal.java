package com.selbezo.Motor;

import java.util.HashMap;

/**
 * Registro de las partes del motor por su nombre.
 */
public class GestorPrincipal
{
    private HashMap clases = new HashMap();

    /**
     * Null for a name never set; setClass with the same name replaces the earlier object.
     */
    public Object getClass(String Nombre){return clases.get(Nombre);}

    public void setClass(String Nombre, Object Clase){clases.put(Nombre, Clase);}
}
