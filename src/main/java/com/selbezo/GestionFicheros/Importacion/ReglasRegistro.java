package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.Motor.IMotor;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.Utilidades.GestorLog;

import java.util.HashMap;

public class ReglasRegistro extends ComunChequear
{

	public ReglasRegistro(IGestorFicheros GestorFichero,IMotor motor)
	{
		super((GestorFicheros) GestorFichero,motor);
	}

	protected void mostrarError(String Funcion,String Error)
	{
		GestorLog.mostrarERROR("ReglasRegistro::" + Funcion + " : " + Error);
	}
	
	
	/**
	* Ejecuta sobre el motor las reglas de registro del fichero de traducciones,
	* restaurando después el tipo de regla de búsqueda anterior.
	* @param registrosAValidar lista de id por grupo a validar
	* @return false si hay errores, en otro caso devolvemos cierto
	 */
	public boolean validar(final HashMap registrosAValidar)
	{
		int Anterior=-1;
		try
		{
			// The engine's search mode is switched to record rules for this run and set back
			// afterwards, on the exception path as well.
			Anterior=prvMotor.getTipoReglaBusqueda();
			prvMotor.setTipoReglaBusqueda(TipoValidacionReglas.DispararReglasRegistro);
			boolean Res = super.validar("Registro",registrosAValidar);
			prvMotor.setTipoReglaBusqueda(Anterior);
			return Res;
		}
		catch (Exception Ex)
		{
			mostrarError("validar",Ex.toString());
			// If getTipoReglaBusqueda itself failed, the mode is set to -1; a null engine throws
			// again here.
			prvMotor.setTipoReglaBusqueda(Anterior);
			return false;
		}
	}
}
