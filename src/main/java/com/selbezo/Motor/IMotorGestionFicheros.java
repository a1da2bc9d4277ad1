/*
 * Extends the engine interface with what file import needs: a two-argument check, cache and write
 * control, a discriminator, flushing and commit, adding records, and reading a table's record data
 * or a single field.
 */
package com.selbezo.Motor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lo que la importacion de ficheros pide ademas al motor de reglas.
 */
public interface IMotorGestionFicheros extends IMotor
{
    void chequear(String Partida, boolean Todas);

    int getUsarCacheSinEscribirOD();

    void setUsarCacheSinEscribirOD(int Estado);

    String getDiscriminante();

    void setDiscriminante(String Discriminante);

    void setflushCacheExcept(ArrayList Tablas);

    boolean flush(String Tabla);

    void commitDataBase();

    boolean partidaModificada(String Campo, String Valor);

    GestorPrincipal getGestorPrincipal();

    long añadirRegistro(String Tabla);

    HashMap obtenerRegistroDatosTabla(String Tabla);

    Object obtenerPartida(String Campo);
}
