package com.selbezo.GestionFicheros.Importacion;

/**
 * Tipo de las clases que importan un fichero al motor.
 */
public interface IReglasValidacion
{
}
