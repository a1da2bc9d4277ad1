package com.selbezo.GestionFicheros;

/**
 * Tipo del gestor de ficheros que reciben las clases de validacion e importacion.
 */
public interface IGestorFicheros
{
}
