package com.selbezo.Motor;

import com.selbezo.Utilidades.NodoArbol;

import java.util.ArrayList;

/**
 * El motor de reglas, tal como lo llaman las clases de gestion de ficheros.
 */
public interface IMotor
{
    NodoArbol getArbolDatos();

    /**
     * Callers pair this count with moveFirst and moveNext to walk every record.
     */
    long recordCount(String Tabla);

    long moveFirst(String Tabla);

    long moveNext(String Tabla);

    void chequear(String Partida);

    ArrayList getListaErroresEnReglas();

    int getTipoReglaBusqueda();

    void setTipoReglaBusqueda(int Tipo);
}
