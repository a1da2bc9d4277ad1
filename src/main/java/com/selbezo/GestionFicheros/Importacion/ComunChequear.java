package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;
import com.selbezo.Motor.IMotor;
import com.selbezo.Utilidades.NodoArbol;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared rule-running logic for import checks; subclasses choose which rule set runs and set the
 * engine's search mode around it.
 */
public abstract class ComunChequear
{
	protected IMotor prvMotor = null;
	protected NodoArbol ArbolDelMotor = null;
	private HashMap RegistrosAValidar = null;
	protected boolean superoNumeroMaximoErrores = false;
	protected GestorFicheros gestorFichero = null;

	public ComunChequear(GestorFicheros GestorFichero,IMotor motor)
	{
		try
		{
			// constructor de la clase
			gestorFichero = GestorFichero;
			prvMotor = motor;
			// A null or failing engine leaves both fields null, and validar later refuses to run.
			ArbolDelMotor = prvMotor.getArbolDatos();
		}
		catch (Exception Ex)
		{
			// si el motor es Nulo o no vàlido...
			prvMotor = null;
			ArbolDelMotor = null;
		}
	}
	
	public ComunChequear()
	{
		// constructor de la clase
	}
	protected abstract void mostrarError(String Funcion,String Error);
	
	/**
	 * Recorre recursivamente los registros de las tablas de ListaTablas y ejecuta
	 * las partidas sobre cada registro de la tabla a validar.
	 * 
	 * @param ListaTablas nombre de las tablas desde la actual hasta la tabla a validar
	 * @param NombreTabla nombre de la tabla a validar
	 * @param Partidas Partidas a ejecutar en dicho objeto
	 * @param Localizacion ruta de la tabla actual
	 * 
	 * @return false si hay errores, en otro caso devolvemos cierto
	*/
	protected boolean ejecutarRecursivo(ArrayList ListaTablas,String NombreTabla,ArrayList Partidas,String Localizacion)
	{
		try
		{
			// Si localización tiene ya algo montado le añadimos el seprador "/"
			ArrayList ErroresPartida=null;
			if (Localizacion.length() == 0) 
			{
				// The path is built as "Root/Child[n]/Grandchild", with the 1-based row number of
				// each ancestor row in brackets.
				Localizacion = ListaTablas.get(0).toString();
			}
			else
			{
				Localizacion = Localizacion + "/" + ListaTablas.get(0).toString();
			}
			long Con = 0;
			String Tabla = "";
			ArrayList Ids = null;
			long IdActual = -1;
			boolean ejecutaRegistro  =false;
			Tabla = ListaTablas.get(0).toString();
			// Rows are walked by a counter from recordCount rather than by end-of-table detection;
			// moveNext is called only while rows remain, so it is never called past the last row.
			Con = prvMotor.recordCount(Tabla);
			// recorremos las filas de la Tabla actual
			if (Con > 0)
			{
				IdActual = prvMotor.moveFirst(Tabla);
				int NumReg=0;
				while (Con >= 1)
				{
					NumReg++;
					Con--;
					if (Tabla.compareToIgnoreCase(NombreTabla) != 0)
					{
						ArrayList A = new ArrayList();
						for (int K = 1;K<ListaTablas.size();K++)
						{
							A.add(ListaTablas.get(K));
						}
						// Walks down one level per call, dropping the head of ListaTablas, until
						// the current table is the one to validate.
						if (A.size() > 0) ejecutarRecursivo(A,NombreTabla,Partidas,Localizacion + "[" + String.valueOf(NumReg) + "]");
					}
					else
					{
						ejecutaRegistro = false;
						if (RegistrosAValidar == null)
						{
							ejecutaRegistro = true;
						}
						else
						{
							Ids = (ArrayList) RegistrosAValidar.get(NombreTabla.toUpperCase());
							// When a filter map is given, only ids listed under the upper-case
							// table name run; a table absent from the map runs no rows.
							if (Ids!=null) ejecutaRegistro = Ids.contains(new Long(IdActual));
						}
						if (ejecutaRegistro)
						{
							// ejecuta las partidas.
							for (int J = 0;J< Partidas.size();J++)
							{
								// Errors are read back from the engine after each rule group and
								// copied into the file manager's error list with the row's path.
								prvMotor.chequear(Partidas.get(J).toString());
								// obtenemos la lista de los errores de la partida
								ErroresPartida = prvMotor.getListaErroresEnReglas();
								if (ErroresPartida.size() > 0)
								{
									for (int K = 0;K< ErroresPartida.size();K++)
									{
										gestorFichero.addError(Localizacion + "[" + String.valueOf(NumReg) + "]",ErroresPartida.get(K).toString());
									}
								}
							}

						}
					}
					if (Con > 0) IdActual = prvMotor.moveNext(Tabla);
				}
			}
			// The result reflects all errors accumulated since errClear, not only those from this
			// call.
			if (gestorFichero.errCount()==0) return true;
			else return false;
		}
		catch (Exception Ex)
		{
			mostrarError("cargarEstructura",Ex.toString());
			return false;
		}
	}

	/**
	 * Ejecutar las partidas prguntándole al motor para que nos localice el
	 * camino o relación de Tablas entre la Tabla solicitante y la raíz del Motor.
	 * Cuando ya lo sabemos hacemos una llamada a ejecutarRecursivo que es quien me
	 * va recorriendo las tablas relacionadas y las partidas del grupo.
	 * 
	 * 
	 * @param TablaAValidar nombre de la tabla a validar
	 * @param Partidas Partidas a ejecutar en dicho objeto
	 * 
	 * @return false si hay errores, en otro caso devolvemos cierto
	*/
	protected boolean ejecutarPartidasDeTabla(String TablaAValidar,ArrayList Partidas)
	{
		try
		{
			if (ArbolDelMotor==null) return false;
			// buscamos un hijo del estado actual
			NodoArbol N = ArbolDelMotor.buscaHijo(TablaAValidar);
			//Tablas en el camino para llegar a la AValidar
			ArrayList ListaTablas=new ArrayList();
			ListaTablas.add(TablaAValidar);
			boolean Salir = false;
			while (!Salir)
			{
				N = N.getParent();			// obtienes el padre del nodo
				if (N == null)
				{
					Salir = true;
				}
				else
				{
					ListaTablas.add(0,N.getNombreNodo());
				}
			}
			// An unknown table leaves N null, the NullPointerException is caught, and false is
			// returned.
			return ejecutarRecursivo(ListaTablas,TablaAValidar,Partidas,"");
		}
		catch (Exception Ex)
		{
			mostrarError("reglasDeRegistro",Ex.toString());
			return false;
		}
	}

	/**
	 * Devuelve si el número máximo de errores que se pueden generar ha sido superado
	*/
	public boolean getSuperoNumeroMaximoErrores()
	{
		return superoNumeroMaximoErrores;
	}

	
	/**
	 * Función que une las validaciones de reglas que existen en el proceso de importación
	 * y chequeo del fichero, se trata de una función de uso interno. <br>
	 * Si devolvemos un error se debe suspender la ejecución.
	 * 
	 * @return false si hay algún error y tenemos que cortar el proceso
	 */
	protected boolean comunValidacionReglas(String ClaveBusqueda)
	{
		try
		{
			GestorTraducciones Gestor = (GestorTraducciones) gestorFichero.getGestorTraducciones();
			if (Gestor==null)
			{
				// no hay GestorTraducciones
				Gestor = new GestorTraducciones();
				// The newly built manager is stored for reuse only if its structure loads;
				// otherwise it is still used for this run.
				if (Gestor.cargarEstructura(gestorFichero.getFicheroGestorTraducciones()))
					gestorFichero.setGestorTraducciones(Gestor);
				if (Gestor==null)
				{
					mostrarError("comunValidacionReglas","No existe gestorTraducciones disponible");
					return false;
				}
			}
			ArrayList Datos = null;
			if (ClaveBusqueda.compareToIgnoreCase("Fichero")==0)
			{
				Datos=Gestor.getReglasFichero();
			}
			else
			{
				Datos=Gestor.getReglasRegistro();
			}
			if (Datos==null)
				throw new Exception("Error al cargar las estructuras del fichero de traducciones");
			else if (Datos.size() == 0)
			{
				// no hay reglas que ejecutar
				return true;
			}
			else
			{
				// máximo objetos a validar
				gestorFichero.fireProgressEvent(0,Datos.size()/2);
				for (int I =0;I<Datos.size();I+=2)
				{
					//en Datos.get(I) esta el nombre del grupo en el fichero de traducciones
					if (!ejecutarPartidasDeTabla(Datos.get(I).toString(),(ArrayList) Datos.get(I+1))) return false;
					gestorFichero.fireProgressEvent();
				}
			}
			if (gestorFichero.errCount()==0) return true;
			else return false;
		}
		catch (Exception Ex)
		{
			mostrarError("comunValidacionReglas",Ex.toString());
			return false;
		}
	}


	/**
	 * Devolvemos la lista de errores generados por las partidas durante el proceso de verificación del fichero
	 * 
	 */
	public ArrayList getListaErrores()
	{
		try
		{
			return gestorFichero.getListaErrores();
		}
		catch (Exception Ex)
		{
			mostrarError("getListaErrores",Ex.toString());
			return null;
		}
	}

	/**
	 * Ejecuta sobre el motor las reglas del fichero de traducciones
	 * correspondientes a ClaveBusqueda ("Fichero" o de registro).
	 * 
	 * @param ClaveBusqueda tipo de reglas a ejecutar
	 * @param registrosAValidar lista de id por grupo a validar, null para validar todos
	 * @return false si hay errores, en otro caso devolvemos cierto
	*/
	public boolean validar(final String ClaveBusqueda,final HashMap registrosAValidar)
	{
		try
		{
			// hash map con los registros a validar
			RegistrosAValidar=registrosAValidar;
			if (prvMotor==null)
			{
				throw new Exception("Motor no válido");
			}
			if (ArbolDelMotor==null)
			{
				throw new Exception("Arbol del Motor no válido");
			}
			superoNumeroMaximoErrores = false;
			// Errors from earlier runs are cleared so the result counts only this run.
			gestorFichero.errClear();
			return comunValidacionReglas(ClaveBusqueda);
		}
		catch (Exception Ex)
		{
			mostrarError("validar",Ex.toString());
			return false;
		}
	}
	/**
	 * Ejecuta sobre el motor las reglas del fichero de traducciones.
	 * 
	 * @param registrosAValidar lista de id por grupo a validar
	 * @return false si hay errores, en otro caso devolvemos cierto
	*/
	abstract boolean validar(final HashMap registrosAValidar);
}
