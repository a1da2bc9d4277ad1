package com.selbezo.OrigenDatos;

/**
 * El origen de datos del motor.
 */
public interface IOrigenDatos
{
    void rollBack(boolean Todo);

    /**
     * The cache state is a boolean, while deferred writing takes an int.
     */
    boolean getcacheOrigenDatosHabilitada();

    void setcacheOrigenDatosHabilitada(boolean Habilitada);

    int getDifferedWrite();

    void setDifferedWrite(int DifferedWrite);
}
