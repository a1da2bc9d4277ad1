package com.selbezo.Utilidades;

import java.util.ArrayList;

/**
 * Nodo del arbol de tablas del motor.
 */
public class NodoArbol
{
    private String nombreNodo = "";
    private NodoArbol padre = null;
    private ArrayList hijos = new ArrayList();

    public NodoArbol(String NombreNodo, NodoArbol Padre)
    {
        this.nombreNodo = NombreNodo;
        this.padre = Padre;
        // Links itself into the parent's children, so creating a node is enough to add it to the
        // tree.
        if (Padre != null) Padre.hijos.add(this);
    }

    public String getNombreNodo(){return this.nombreNodo;}

    public NodoArbol getParent(){return this.padre;}

    // El nodo de ese nombre, sin distinguir mayusculas, entre los descendientes a cualquier nivel.
    public NodoArbol buscaHijo(String Nombre)
    {
        // Depth first in insertion order: the first match wins and a child's descendants come
        // before its later siblings. The node itself is never compared.
        for (int I = 0; I < hijos.size(); I++)
        {
            NodoArbol Hijo = (NodoArbol) hijos.get(I);
            if (Hijo.nombreNodo.compareToIgnoreCase(Nombre) == 0) return Hijo;
            Hijo = Hijo.buscaHijo(Nombre);
            if (Hijo != null) return Hijo;
        }
        return null;
    }
}
