package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.GestionFicheros.Importacion.ComunReglasValidacion;
import com.selbezo.Utilidades.FicherosIntermedios;
import com.selbezo.Utilidades.GestorLog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class CodigoComun extends ComunReglasValidacion{


    //****************************************************************
	//variables para la manipulacion de ficheros adicionales
	//****************************************************************
	private boolean anteriorLecturaConDatosPrincipal=false; 
	private boolean anteriorLecturaConDatosAdicional=false; 	
	private java.io.FileReader FRAdicional=null ; /* fichero con los datos del fichero aadicional*/
	private boolean ficheroAbiertoAdicional = false; /* para saber si hay  fihero abierto, True = hay fihero abierto  */
	private boolean eofAdicional = false; /* para saber si se ha llegado al final del fichero, True = Se ha llegado al final */
	/**
	 * Advances on every CR, even on blank lines, while LineaAdicionalReal advances only after a
	 * line with data.
	 */
	private int LineaAdicional = 0; /* para contabilizar el nº de líneas procesadas + el nº de saltos de linea */
	private int LineaAdicionalReal = 0; /* nº de líneas procesadas reales (sin contador de saltos) */
	private boolean saltoPendienteAdicional = false; /* el CR que cerro el ultimo registro adicional aun no se ha contado */

	private String ficheroActualAdicional = "";	/* nombre del ultimo fichero abierto  */
	/**
	 * Only non-null while getCabeceraRegistros runs. Each data line of the main file adds its
	 * first character, and duplicates are kept.
	 */
	private ArrayList tiposDeRegistroDelFichero=null; //para guardar los códigos (primer carácter) de los diferentes registros del fichero.
	
	/**
	 * Marker returned for an empty line, so callers can tell a blank line apart from end of file
	 * (null). It must never match real record data.
	 */
	protected final String SaltoDeLinea = "~~~ EsTo Es Un SaLto De LiNeA ~ PaRa El CoNtAdOr De LiNeAs~~~"; //para saber si se trata de un salto de linea

	//****************************************************************
	//variables para la manipulacion de ficheros
	//****************************************************************
	private java.io.FileReader FR=null ; /* fichero con los datos del fichero principal */
	private boolean ficheroAbierto = false; /* para saber si hay  fihero abierto, True = hay fihero abierto  */
	private boolean eof = false; /* para saber si se ha llegado al final del fichero, True = Se ha llegado al final */
	private int Linea = 0; /* para contabilizar el nº de líneas procesadas + el nº de saltos de linea */
	private int LineaReal = 0; /* nº de líneas procesadas reales (sin contador de saltos) */
	private boolean saltoPendiente = false; /* el CR que cerro el ultimo registro aun no se ha contado */
	protected GestorTraduccionesBOE gestorBOE=null;	
	private String ficheroActual = "";	/* nombre del ultimo fichero abierto  */
	private ArrayList ArrSecuencia = new ArrayList(); /* para almacenar las secuencias */
	protected ArrayList Warning = null; /* para almacenar los avisos procesados  */	
	protected boolean lecturaDeLineasEstricta=false;
	protected int longitudDelRegistro =-1;

	//****************************************************************
	//Fin de variables para la manipulacion de ficheros
	//****************************************************************

	public CodigoComun(GestorFicheros ELgestorFichero)
	{
		super(ELgestorFichero);
		//Cargo el gestor de traducciones BOE
		gestorBOE=(GestorTraduccionesBOE) gestorFichero.getGestorTraducciones();
        // A translation manager already loaded by the shared GestorFicheros is reused; otherwise
        // it is loaded and stored there for later readers. If loading fails, gestorBOE stays null
        // and the LONGITUD lookup below falls back to -1.
        if (gestorBOE == null)
        {	
            gestorBOE = new GestorTraduccionesBOE();
            if (!gestorBOE.cargarEstructura(gestorFichero.getFicheroGestorTraducciones()))
            {
                gestorBOE = null;
                GestorLog.mostrarERROR("Imposible abrir GestorTraducciones");
            }
            else
                gestorFichero.setGestorTraducciones(gestorBOE);
        }
		//Para que se seleccione para el resto de funciones.
		Gestor=gestorBOE;

		//cojo del gestor de traducciones la longitud de la tabla de datos que es la que me indica si hay que leer linea por linea
		try {
			// Table index 1 is taken as the data table. If its LONGITUD is missing or not numeric,
			// -1 turns off fixed-length splitting of records.
			longitudDelRegistro=new Integer(((HashMap)gestorBOE.getTablas().get(1)).get("LONGITUD").toString()).intValue();
		}catch (Exception Ex){longitudDelRegistro=-1;}
	}

	/***************************************************************
	* Nombre: getgestorFicherosIntermediosDatos()
	* Accion realizada: devuelve el gestor de ficheros virtuales para datos.
	* Entradas:
	* Retorno:
	****************************************************************/
	protected FicherosIntermedios getgestorFicherosIntermediosDatos()
	{
		return gestorFichero.getGestorFichIntermediosDatos();
	}
	/***************************************************************
	* Nombre: getgestorFicherosIntermediosDatosAdicionales()
	* Accion realizada: devuelve el gestor de ficheros virtuales para datos adicionales.
	* Entradas:
	* Retorno:
	****************************************************************/
	protected FicherosIntermedios getgestorFicherosIntermediosDatosAdicionales()
	{
		return gestorFichero.getGestorFichIntermediosDatosAdicionales();
	}
	
	/***************************************************************
	* Nombre: abrirFichero()
	* Accion realizada: abre un fichero en modo lectura.
	* Entradas:
	*          FicheroTXT - fichero a testear
	* Retorno: devuelve True si se ha podido abrir el fichero, sino devuelve false
	****************************************************************/
	protected boolean abrirFichero(String FicheroTXT) 
	{
		try 
		{
			String FicheroAdicional= gestorFichero.getRutaDatosAdicionales();

			ArrSecuencia.clear();
			gestorFichero.errClear();
			// Only one file pair may be open at a time; callers must call cerrarFichero first.
			if ((ficheroAbierto) || (ficheroAbiertoAdicional)) throw new Exception ("Ya existe un fichero abierto cierrelo primero");

			// The additional file is opened only when a path is configured. An empty path leaves
			// it closed, and lineaSiguienteAdicional then returns null.
			if (FicheroAdicional.length()>0)
			{
				FRAdicional=getgestorFicherosIntermediosDatosAdicionales().abrirFichero(FicheroAdicional);
				ficheroAbiertoAdicional=true;
				LineaAdicional = 1;
				LineaAdicionalReal = 1;
				eofAdicional=false;
				ficheroActualAdicional=FicheroAdicional;
			}
			anteriorLecturaConDatosPrincipal=false;
			anteriorLecturaConDatosAdicional=false;

			FR=getgestorFicherosIntermediosDatos().abrirFichero(FicheroTXT);
			ficheroAbierto=true;
			// In strict mode Linea starts at 0 because each CR LF increments it before the line is
			// returned. That makes the first record line 1.
			if (lecturaDeLineasEstricta) Linea = 0;
			else Linea = 1;

			LineaReal = 1;
			eof=false;
			ficheroActual=FicheroTXT;
			return true;
		} 
		catch(Exception E)
		{
			mostrarError("abrirFichero",E.toString());
			// el adicional abierto en esta llamada se cierra si el principal no se pudo abrir
			if (ficheroAbiertoAdicional && !ficheroAbierto) cerrarFichero();
		}
		return false;
	}

	/***************************************************************
	* Nombre: cerrarFichero()
	* Accion realizada: cierra el fichero abierto
	* Entradas:
	* Retorno: devuelve True si se ha podido cerrar el fichero, sino devuelve false
	****************************************************************/
	protected boolean cerrarFichero() 
	{
		try
		{
			// Both intermediate managers are closed whichever of the two files was open, and all
			// counters and end flags are reset.
			if ((!ficheroAbierto) && (!ficheroAbiertoAdicional)) throw new Exception ("No hay ningun fichero abierto"); 
			getgestorFicherosIntermediosDatos().cerrarFichero();
			getgestorFicherosIntermediosDatosAdicionales().cerrarFichero();
			ficheroAbierto = false;
			Linea = 0;
			LineaReal = 0;
			eof=false;
			anteriorLecturaConDatosPrincipal=false;
			anteriorLecturaConDatosAdicional=false;
			ficheroAbiertoAdicional = false;
			saltoPendiente = false;
			saltoPendienteAdicional = false;
			LineaAdicional = 0;
			LineaAdicionalReal = 0;
			eofAdicional=false;
			return true;
		}catch(Exception E) {mostrarError("cerrarFichero",E.toString());}
		return false;
	}

	/***************************************************************
	* Nombre: mostrarError
	* Accion realizada: muestra un error por pantalla o fichero LOG
	*
	****************************************************************/
	protected abstract void mostrarError(String CodeFunction, String Problem);

	/***************************************************************
	* Nombre: getLineaSinSaltos
	* Accion realizada: devuelve el numero de linea donde esta procesando (sin contar saltos)
	* Entradas:
	* Retorno: devuelve el numero de linea donde esta procesando
	****************************************************************/
	protected String getLineaSinSaltos() 
	{
		return String.valueOf(LineaReal);
	}
	/***************************************************************
	* Nombre: getLineaFichero
	* Accion realizada: devuelve el numero de linea donde esta procesando
	* Entradas: 
	* Retorno: devuelve el numero de linea donde esta procesando
	****************************************************************/
	protected String getLineaFichero() 
	{
		return String.valueOf(Linea);
	}

	protected String getLineaFicheroAdicional() {
		return String.valueOf(LineaAdicional);
	}

	protected int getLineaFicheroAdicionalSinSaltos() {
		return LineaAdicionalReal;
	}
	
	/***************************************************************
	* Nombre: posicionarseInicio
	* Accion realizada: se posiciona al principio del fichero
	* Entradas: 
	* Retorno: devuelve true si se ha posicionado
	****************************************************************/
	protected boolean posicionarseInicio() 
	{
		try 
		{
			if ((!ficheroAbierto) && (!ficheroAbiertoAdicional)) throw new Exception ("No hay ningun fichero abierto"); 
			// Rewinding is done by closing and reopening ficheroActual, which also resets all
			// counters and the additional file.
			if (! cerrarFichero()) return false;
			return abrirFichero(ficheroActual);
		}catch(Exception E) {mostrarError("posicionarseInicio",E.toString());}

		return false;
	}
	
	
	
/**
 * Strict line reader: every record must end in exactly CR LF, must not be empty, and nothing may
 * follow a 0x1A. A violation throws a message that starts with "~"; other failures come back as a
 * string prefixed "~~~~ERROR DE SECUENCIA~~~~".
 */
protected String comunlineaSiguienteTestCrLF(boolean conEventos,boolean Principal) throws Exception { //Throws Exception
		
		try 
		{

			int c; /* caracter recogido del fichero */
			boolean eofTmp = false; /* para saber si se ha llegado al final del fichero, True = Se ha llegado al final */
			int con0A = 0;
			int con0D = 0;
			boolean leido1A = false;
			
			if (Principal)
			{
				eofTmp=eof;
				if (!ficheroAbierto) throw new Exception ("No hay ningun fichero abierto");
			}
			else
			{
				eofTmp=eofAdicional;
				if (!ficheroAbiertoAdicional) throw new Exception ("No hay ningun fichero abierto");
				
			} 
			String Cadena = ""; /* En esta varible se almacenara la linea leida */
			
			// Once end of file is reached, every later call returns null without touching the
			// reader.
			if (eofTmp) return null;


			do 
			{
				if (Principal)
					c = FR.read(); // Leo el caracter
				else 
					c = FRAdicional.read(); // Leo el caracter

				if (c != -1) 
				{
					if (leido1A)
						throw new Exception("~Ha llegado un Caracter tras un caracter 1A que deber\u00eda ser el \u00faltimo");
					else if (c==0x0D){ //0D = CR
						// A second CR before the LF is rejected. After one CR, only an LF may
						// follow; any other character throws below.
						con0D++;
						if (con0D > 1) throw new Exception("~Caracter 0D (CR) repetido");
					}else if (c==0x0A) { //0A = LF
						con0A++;
						// LF is checked before line length, so "\n" alone reports a missing CR
						// rather than an empty line.
						if (con0D == 0) throw new Exception("~Caracter 0A (LF) sin caracter OD (CR)");
						else if (Cadena.length() == 0) throw new Exception("~Ha llegado un fin de linea sin datos en dicha linea");
						if (Principal)
						{
							Linea++;
							//para saber los diferentes registros del fichero.
							if (tiposDeRegistroDelFichero !=null) tiposDeRegistroDelFichero.add((Cadena).substring(0,1));
						}
						else LineaAdicional++;
						if (conEventos) gestorFichero.fireProgressEvent();
							return Cadena;
					}else if (con0D > 0) throw new Exception("~Ha llegado un Caracter tras un OD (CR)");
					else if (c == 0x1A) leido1A=true; //1A = EOF
					else Cadena = Cadena + (char)c; // Concateno el caracter con la cadena
				}else{
					eofTmp = true; 
					if (Principal)
					{
						eof = true; // Indico que llego al final
						Linea++;
					}
					else
					{ 
						eofAdicional = true; // Indico que llego al final
						LineaAdicional++;
					}
					// A clean end of file after the last CR LF returns null. Leftover characters
					// without a terminator are an error.
					if (Cadena.length() == 0) return null;
					if (conEventos) gestorFichero.fireProgressEvent();
					throw new Exception("~Ha terminado el fichero sin un 0D0A");
				} 
		  }while (!eofTmp);
		}catch(Exception Ex)
		{
			// The counter advances even on error, so the reported line number points at the faulty
			// record. On the EOF-with-data path it advances twice: once before the throw and once
			// here.
			if (Principal)
				Linea++;
			else 
				LineaAdicional++; 
			// The "~" prefix separates format violations, which are rethrown to the caller, from
			// other exceptions, such as reading with no file open, which come back as a marked
			// string.
			if (Ex.toString().startsWith("~"))
				throw Ex;
			else
				return "~~~~ERROR DE SECUENCIA~~~~"+Ex.toString();
		}
		
	return null;
	}


	/***************************************************************
	* Nombre: comunlineaSiguiente
	* Accion realizada: devuelve la siguiente linea del fichero
	* Entradas:
	*          conEventos - indica si quieres que se lanze el evento de avanzar en el progreso
	*                       True lo lanza, false no
	*          Principal:   si es True se lee el fichero principal, false el adicional
	* Retorno: devuelve una cadena con la linea, en caso de error o fin del fichero devuelve null
	****************************************************************/
	protected String comunlineaSiguiente(boolean conEventos,boolean Principal) throws Exception { //Throws Exception
		// In strict mode every line must be CR LF terminated. Otherwise any CR, or reaching
		// longitudDelRegistro characters, ends a record.
		if(lecturaDeLineasEstricta) 
			return comunlineaSiguienteTestCrLF(conEventos,Principal);

		try 
		{

			int c; /* caracter recogido del fichero */
			boolean eofTmp = false; /* para saber si se ha llegado al final del fichero, True = Se ha llegado al final */
			if (Principal)
			{
				eofTmp=eof;
				if (!ficheroAbierto) throw new Exception ("No hay ningun fichero abierto");
			}
			else
			{
				eofTmp=eofAdicional;
				if (!ficheroAbiertoAdicional) throw new Exception ("No hay ningun fichero abierto");
				
			} 
			String Cadena = ""; /* En esta varible se almacenara la linea leida */
			
			if (eofTmp) return null;

			// el CR que cerro el registro anterior cuenta desde esta lectura
			if (Principal && saltoPendiente) {Linea++; saltoPendiente = false;}
			if (!Principal && saltoPendienteAdicional) {LineaAdicional++; saltoPendienteAdicional = false;}


			do 
			{

				if (eofTmp) return null;

				if (Principal)
					c = FR.read(); // Leo el caracter
				else 
					c = FRAdicional.read(); // Leo el caracter

				if (c != -1) 
				{
					// LF and 0x1A are dropped silently, so "AB\r\n" yields "AB". The LF is then
					// discarded at the start of the next read.
					if ((c!=0x1A) && (c!=0x0A) && (c!=0x0D)) Cadena = Cadena + (char)c; // Concateno el caracter con la cadena
					if ((c==0x0D)) 
					{	
						if (Principal)
						{
							Linea++;
							// LineaReal counts only lines that carried data. Linea counts every
							// CR, so blank lines separate the two counters.
							if (anteriorLecturaConDatosPrincipal) {LineaReal++; anteriorLecturaConDatosPrincipal = false;}
						}
						else 
						{
							LineaAdicional++;
							if (anteriorLecturaConDatosAdicional) {LineaAdicionalReal++; anteriorLecturaConDatosAdicional = false;}
						}
					}
			}else{
				eofTmp = true; 
				if (Principal)
				{
					eof = true; // Indico que llego al final
					anteriorLecturaConDatosPrincipal = false;
				}
				else
				{ 
					eofAdicional = true; // Indico que llego al final
					anteriorLecturaConDatosAdicional = false;
				}
				if (Cadena.length() == 0) return null;
				if (conEventos) gestorFichero.fireProgressEvent();
				return Cadena;
			} 
		  // se corta la linea en el CR o al alcanzar la longitud de registro (si esta definida)
		  }while ((c != 0x0D)  && !((longitudDelRegistro > 0) && (longitudDelRegistro == Cadena.length())));

			//que no devuelva lineas vacias
			if (Cadena.length() == 0) return SaltoDeLinea;

			// un registro cerrado por su propio CR conserva su linea hasta la siguiente lectura
			if (c == 0x0D)
			{
				if (Principal) {Linea--; saltoPendiente = true;}
				else {LineaAdicional--; saltoPendienteAdicional = true;}
			}

			//para saber los diferentes registros del fichero.
			if (Principal && (tiposDeRegistroDelFichero !=null)) tiposDeRegistroDelFichero.add((Cadena).substring(0,1));

			if (conEventos) gestorFichero.fireProgressEvent();
			if (Principal) anteriorLecturaConDatosPrincipal = true;
			else anteriorLecturaConDatosAdicional = true;
			return Cadena;

		}catch(Exception Ex)
		{
		}
		return null;
	}

	/***************************************************************
	* Nombre: lineaSiguiente()
	* Accion realizada: devuelve la siguiente linea del fichero
	* Entradas:
	* Retorno: devuelve una cadena con la linea, en caso de error o fin del fichero devuelve null
	****************************************************************/
	protected String lineaSiguiente() {return lineaSiguiente(true);}

	/***************************************************************
	* Nombre: lineaSiguiente()
	* Accion realizada: devuelve la siguiente linea del fichero
	* Entradas: 
	* 				- conEventos: si se quiere avanzar la barra de progreso...
	* Retorno: devuelve una cadena con la linea, en caso de error o fin del fichero devuelve null
	****************************************************************/
	protected String lineaSiguiente(boolean conEventos) {

		try {
			return comunlineaSiguiente(conEventos,true);
		}
		catch(Exception E) { mostrarError("lineaSiguiente",E.toString()); }

		return null;
	}



	/***************************************************************
	* Nombre: lineaSiguienteAdicional()
	* Accion realizada: devuelve la siguiente linea del fichero adicional
	* Entradas: 
	* Retorno: devuelve una cadena con la linea, en caso de error o fin del fichero devuelve null
	****************************************************************/
	protected String lineaSiguienteAdicional() {

		// The strict flag is shared with the main file, so it is restored in finally even when the
		// read throws.
		boolean flag_lecturaDeLineasEstricta=lecturaDeLineasEstricta;
		try {
			// el fichero adicional se lee siempre sin lectura estricta; despues se restaura el valor anterior
			lecturaDeLineasEstricta=false;
			return comunlineaSiguiente(false,false);
		} catch(Exception E) 
		{
			mostrarError("lineaSiguienteAdicional",E.toString());
		}
		finally
		{
			lecturaDeLineasEstricta=flag_lecturaDeLineasEstricta;
		}
		return null;
	}



	/**
	 * A Posiciones value beyond the length of Cadena is reported and returns "".
	 */
	protected String consumeDeCadena(String Cadena, int Posiciones) 
	{
		try 
		{
			return Cadena.substring(Posiciones);
		}
		catch(Exception E) { mostrarError("consumeDeCadena",E.toString()); }
		return "";
	}


	/***************************************************************
	* Nombre: getSuperoNumeroMaximoErrores
	* Accion realizada: devuelve si se ha superado el numero maximo de errores
	*
	* Entradas:
	* Retorno:
	****************************************************************/
	public boolean getSuperoNumeroMaximoErrores()
	{
		return superoNumeroMaximoErrores;
	}

	/***************************************************************
	* Nombre: getListaErrores
	* Accion realizada: devuelve la lista de errores
	*
	* Entradas:
	* Retorno:
	****************************************************************/
	public ArrayList getListaErrores()
	{
		try{
			return gestorFichero.getListaErrores();
		}catch(Exception Ex)
		{
			mostrarError("getListaErrores",Ex.toString());
			return null;
		}
	}

	/***************************************************************
	* Nombre: getListaWarning
	* Accion realizada: devuelve la lista de avisos
	*
	* Entradas:
	* Retorno:
	****************************************************************/
	public ArrayList getListaWarning()
	{
		try{
			return gestorFichero.getListaWarning();
		}catch(Exception Ex)
		{
			mostrarError("getListaWarning",Ex.toString());
			return null;
		}
	}


	/***************************************************************
	* Nombre: eliminaFicherosTemporales
	* Accion realizada: Eliminar los ficheros temporales...
	*
	****************************************************************/
	public boolean eliminaFicherosTemporales(){
		if ((getgestorFicherosIntermediosDatos().eliminarFicheroVirtual())&&
				(getgestorFicherosIntermediosDatosAdicionales().eliminarFicheroVirtual()))
			return true; 
		else 
			return false;
	}


	/***************************************************************
	* Nombre: getTipoRegistros()
	* Accion realizada: recorre el fichero mostrando cada linea y devuelve un ArrayList
	*                   para los registros del fichero
	* Entradas:		- FicheroTXT: fichero a testear
	*				
	* Retorno: devuelve un ArrayList, null si ha habido algun problema
	****************************************************************/
	public ArrayList getTipoRegistros(String FicheroTXT) 
	{
		// The lines are printed to standard output, counted and returned in the list.
		try {
			String Cadena = ""; // para recojer la linea leida
			ArrayList registros = new ArrayList();
			if (ficheroAbierto) throw new Exception("Ya existe un fichero abierto, cierrelo primero");
			if (!abrirFichero(FicheroTXT)) return null;
			int Con = 0;


			while ((Cadena = lineaSiguiente(false)) !=null)
			{ 
				// las marcas de salto de linea no son registros
				if (Cadena.compareTo(SaltoDeLinea) == 0) continue;
				System.out.println(Cadena);
				registros.add(Cadena);
				Con = Con + 1;
			}
			cerrarFichero();
			gestorFichero.fireProgressEvent(0,Con);
			return registros;

		}catch(Exception Ex)
		{
			mostrarError("getTipoRegistros",Ex.toString());
		}
		return null;
	}


	/***************************************************************
	* Nombre: getCabeceraRegistros()
	* Accion realizada: devuelve el primer caracter de cada registro del fichero
	*
	* Entradas:		- FicheroTXT: fichero a testear
	*
	* Retorno: devuelve un ArrayList con los diferentes registros que hay
	****************************************************************/
	public ArrayList getCabeceraRegistros(String FicheroTXT){

		try
		{
			// Setting this list makes every line read by getNumRegistros record its first
			// character; the list is returned afterwards and later reads no longer fill it.
			ArrayList Tipos=tiposDeRegistroDelFichero=new ArrayList();
			getNumRegistros(FicheroTXT);
			tiposDeRegistroDelFichero=null;
			return Tipos;

		}catch(Exception Ex)
		{
			mostrarError("getCabeceraRegistros",Ex.toString());
		}
		return null;
	}


	/***************************************************************
	* Nombre: getNumRegistros()
    * Accion realizada: devuelve el número de registros del fichero
	* Entradas: 	- FicheroTXT: fichero a testear
	* Retorno: devuelve un entero -1 si ha habido algun problema
	****************************************************************/
	public int getNumRegistros(String FicheroTXT) 
	{
		try {
			// Only the main file is checked here. abrirFichero still rejects the call if the
			// additional file is open.
			if (ficheroAbierto) throw new Exception("Ya existe un fichero abierto, cierrelo primero");
			if (!abrirFichero(FicheroTXT)) return -1;
			int Con = 0;
			String Cadena = "";

			while ((Cadena = lineaSiguiente(false)) !=null)
			{
				// las marcas de salto de linea no son registros
				if (Cadena.compareTo(SaltoDeLinea) != 0) Con = Con + 1;
			}
			cerrarFichero();
			gestorFichero.fireProgressEvent(0,Con);

			return Con;

		}catch(Exception Ex)
		{
			mostrarError("getNumRegistros",Ex.toString());
		}
		return -1;
	}

	
	/******************************************************************
	 *
	* Nombre: identificameTablaDeCadena
	* Accion realizada: para comprobar que la cadena enviada esta en la tabla de datos
    * me devuelve un arraylist con el indice de la tabla y si tiene que consumir el primer caracter
	** */
	protected ArrayList identificameTablaDeCadena(String cadenaAIdentificar)
	{
		try
		{
			ArrayList ListaTablas = gestorBOE.getTablas();

			String  cadTmp="";
			String[] cadPosiciones=null;
			String[] cadExpresion=null;
			boolean encontrado=false;
			boolean consumirPrimerCaracter=false;
			int pos=0;
			int pos2=0;
			int I = 0;
			// Tables come in groups of three entries; the one at I+1 holds CONSTANTE, and the
			// returned index is the group start I.
			for(I = 0; I<  ListaTablas.size(); I = I + 3)
		    {
				//recojo la expresion de la tabla
				cadTmp=((HashMap)ListaTablas.get(I+1)).get("CONSTANTE").toString();
                cadTmp=gestorBOE.traduceCadena(cadTmp);

				//inicializo el dato
				encontrado=false;

				//Si la expresion de la tabla no vale que para que gastar tiempo
				if ((cadTmp.length() > 0) && (cadTmp.length() <=cadenaAIdentificar.length()))
				{
					// CONSTANTE is a list of conditions separated by ";", and all of them must
					// match. Each condition is "text" (at position 0, consume the first
					// character), "pos:text", or "pos:n:text" (text repeated n times at pos). For
					// example, "3:2:0" requires "00" starting at index 3.
					cadPosiciones=cadTmp.split(";");
					for (int J = 0;  J<cadPosiciones.length; J++)
					{
						cadExpresion=cadPosiciones[J].split(":");
						switch (cadExpresion.length)
						{
							case 1:
								pos=0;
								cadTmp=cadExpresion[0];
								consumirPrimerCaracter=true;
								break;
							case 2:
								pos=new Integer(cadExpresion[0]).intValue();
								cadTmp=cadExpresion[1];
								consumirPrimerCaracter=false;
								break;
							case 3:
								pos=new Integer(cadExpresion[0]).intValue();
								pos2=new Integer(cadExpresion[1]).intValue();
								cadTmp="";

								// A repeat count below 1 is rejected, so an empty pattern can
								// never match everything.
								if (pos2 <1) throw new Exception("Cadena constante no valida : "+ cadenaAIdentificar);
								while(pos2 > 0)
								{
									cadTmp=cadTmp+cadExpresion[2];
									pos2--;
								}

								consumirPrimerCaracter=false;
								break;
							default:
                                throw new Exception("Parametros en propiedad Constante incorrectos!!");
						}

							// A pos beyond the input length throws here and is reported as an
							// error instead of being treated as a mismatch.
							if (cadenaAIdentificar.substring(pos).startsWith(cadTmp))
							encontrado=true;
						else
						    encontrado=false;
						  
						if (!encontrado) break;
						
					}	
				}

				// With several conditions, consumirPrimerCaracter holds the value set by the last
				// condition checked.
				if (encontrado)
				{
					ArrayList ret=new ArrayList();
					ret.add(new Integer(I));
					ret.add(new Boolean(consumirPrimerCaracter));
					return ret;
				}
				
			}
			return null;
		}
	  catch(Exception Ex)
	  {
        mostrarError("identificameTablaDeCadena",Ex.toString());
		return null;
	  }

	}


	

} // Fin clase
