package com.selbezo.GestionFicheros;

/**
 * Escucha del progreso de un proceso; el llamador de la libreria la entrega a GestorFicheros.
 */
public interface IProgressListener
{
    /**
     * Min and Max bound the range of one process.
     */
    void progressInit(int Min, int Max);

    void progressPerformed(int EnCada);

    void progressEnd(int Min, int Max);
}
