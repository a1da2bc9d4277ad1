/*
 * Reads one or more XML translation configuration streams into in-memory collections, and replaces
 * delimited markers in strings using those collections. cargarEstructura parses each stream and
 * passes every child of its root to examinarNodo. examinarNodo dispatches on the node name and
 * appends to the matching field. The getters and lookups only read those fields, so they return
 * data only after a load. traduceCadena replaces #NAME# markers from the constants and %NAME%
 * markers from the variables or from a caller's map. The static
 * cargarEstructuraReglasRegistroReglasFichero methods parse streams on their own and never touch
 * instance state.
 */
package com.selbezo.GestionFicheros.GestorTraducciones;

import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.Validaciones;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Clase para la lectura de fichero xml de configuración para la
 *  traducción.
 */


public class GestorTraducciones
{
	//******************************************************************
	//ATRIBUTOS
	//******************************************************************
	protected ArrayList ListaTablas				= null;
	/**
	 * Filled from TablaAdicional nodes with the same flat layout as ListaTablas: the node's Nombre
	 * text, a map of that Nombre element's attributes (keys uppercased), then a list alternating
	 * each Campo's text and its attribute map. The lookups step by 3 over this layout, so each
	 * node is expected to carry exactly one Nombre.
	 */
	protected ArrayList ListaTablasAuxiliares	= null;
	/**
	 * Maps each Campo text, uppercased, to that Campo's attribute map across all Tabla and
	 * TablaAdicional nodes. A later field with the same name replaces the earlier one, and Campo
	 * elements without content are left out.
	 */
	protected HashMap	ListaCampos				= null;
	/**
	 * Child element name, uppercased, to its text content; extrae reads it for #NAME# markers.
	 */
	protected HashMap	Constantes				= null;	
	/**
	 * Declared names, uppercased, each starting as an empty string. getVariables hands out this
	 * same map, so values callers put in it are what %NAME% markers become.
	 */
	protected HashMap	Variables				= null;
	/**
	 * Flat list of pairs: a sequence element's first child text, uppercased, followed by its
	 * attribute map with both keys and values uppercased.
	 */
	protected ArrayList	Secuencias				= null;
	/**
	 * Child element name, uppercased, to its text content, from Configuracion nodes.
	 */
	protected HashMap	Configuracion			= null;
	/**
	 * Table name, uppercased, to a list of values from InicializacionTabla nodes. cargarEstructura
	 * never clears it, so entries persist across loads.
	 */
	protected HashMap	AddTabla				= null;
	
	// Reglas para la lectura de un registro, tipo cadena de caracteres
	protected ArrayList ReglasDeRegistro		= null;
	// Reglas para el procesamiento de un fichero
	protected ArrayList ReglasDeFichero			= null;
	
	
	//******************************************************************
	//CONSTRUCTOR
	//******************************************************************
	public GestorTraducciones()
	{
		// Every collection starts empty rather than null, so the getters return empty containers
		// before any load.
		ListaTablas					= new ArrayList();
		ListaTablasAuxiliares		= new ArrayList();
		ListaCampos					= new HashMap();
		Secuencias					= new ArrayList();
		AddTabla					= new HashMap();
		ReglasDeRegistro			= new ArrayList();
		ReglasDeFichero				= new ArrayList();
		Constantes					= new HashMap();
		Variables					= new HashMap();
		Configuracion					= new HashMap();
	}
	
	//******************************************************************
	//FUNCIONES
	//******************************************************************	
	protected void mostrarError(String Funcion,String Error)
	{
		GestorLog.mostrarERROR("GestorTraducciones::" + Funcion +	" : " + Error);
	}
	
	/**
	 * Stores one top-level node according to its name, compared ignoring case. It returns true for
	 * Configuracion, Constantes, Variables, Tabla and TablaAdicional. Secuencias,
	 * InicializacionTabla, Registro and Fichero fall through to the final false, and the caller
	 * ignores the result. Any exception propagates and aborts the whole load.
	 */
	protected boolean examinarNodo(Node Nodo) throws Exception
	{
		int 		J				= 0;
		NodeList	listaNodosHijos	= null;
		NodeList	listaNodosNietos= null;
		HashMap		HashCampos		= null;
		NamedNodeMap Attr			= null;
					
		String Nombre	= Nodo.getNodeName();
		
		if (Nombre.compareToIgnoreCase("Configuracion") == 0)
		{
			try
			{
				listaNodosHijos = Nodo.getChildNodes();
				for (J = 0; J < listaNodosHijos.getLength(); J++)
				{
					if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
					{
						// getTextContent joins all descendant text, so nested markup is flattened;
						// a repeated child name keeps the last value.
						Configuracion.put(listaNodosHijos.item(J).getNodeName().toUpperCase(),listaNodosHijos.item(J).getTextContent());
					}
				}	
				return true;
			}
			catch(Exception Ex)
			{
				throw new Exception("Error formato Constantes : " + Ex.toString());
			}
		}
				
		if (Nombre.compareToIgnoreCase("Constantes") == 0)
		{
			try
			{
				listaNodosHijos = Nodo.getChildNodes();
				for (J = 0; J < listaNodosHijos.getLength(); J++)
				{
					if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
					{
						Constantes.put(listaNodosHijos.item(J).getNodeName().toUpperCase(),listaNodosHijos.item(J).getTextContent());
					}
				}	
				return true;
			}
			catch(Exception Ex)
			{
				throw new Exception("Error formato Constantes : " + Ex.toString());
			}
		}

		if (Nombre.compareToIgnoreCase("Variables") == 0)
		{
			try
			{
				listaNodosHijos = Nodo.getChildNodes();
				for (J = 0; J < listaNodosHijos.getLength(); J++)
				{
					if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
					{
						// Only the element name is kept; its content is ignored.
						Variables.put(listaNodosHijos.item(J).getNodeName().toUpperCase(),"");
					}
				}	
				return true;
			}
			catch(Exception Ex)
			{
				throw new Exception("Error formato Variables : " + Ex.toString());
			}
		}		

		if (Nombre.compareToIgnoreCase("Secuencias") == 0)
		{
			try
			{
				listaNodosHijos = Nodo.getChildNodes();				
				HashCampos = null;
				for (J = 0; J < listaNodosHijos.getLength(); J++)
				{
					if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
					{
						HashCampos	= new HashMap();
						Attr		= listaNodosHijos.item(J).getAttributes();
						for (int K = 0; K < Attr.getLength(); K++)
						{
							HashCampos.put(Attr.item(K).getNodeName().toUpperCase(), Attr.item(K).getNodeValue().toUpperCase());
						}
						// Attribute names were uppercased above, so NombreFuncion is found
						// whatever its case.
						if (HashCampos.get("NOMBREFUNCION") == null)
						{
							throw new Exception("Error formato Secuencia : No encuentro NombreFuncion");
						}
						// The element must start with a text node, otherwise this throws and the
						// load fails. The name and its map are appended together, so Secuencias
						// always grows in pairs.
						Secuencias.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue().toUpperCase());
						Secuencias.add(HashCampos);
						HashCampos = null;
					}
				}	
			}
			catch(Exception Ex)
			{
				throw new Exception("Error formato Secuencia : " + Ex.toString());
			}
		}			
		
		// Every element child, the Tabla one included, writes a list under the current table name,
		// so the last child after a Tabla element wins. For
		// <Tabla>T1</Tabla><Valores><V>a</V><V>b</V></Valores>, AddTabla gets T1 -> [] and then T1
		// -> [a, b]. Children that come before any Tabla element are stored under the empty name.
		if (Nombre.compareToIgnoreCase("InicializacionTabla") == 0)
		{
			ArrayList campoyvalor = new ArrayList();
			String Tabla = "";
			listaNodosHijos = Nodo.getChildNodes();
			
			for (J = 0; J < listaNodosHijos.getLength(); J++)
			{
				if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
				{
					if (listaNodosHijos.item(J).getNodeName().compareToIgnoreCase("Tabla") == 0)
					{
						Tabla = listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue().trim();
					}
					
					campoyvalor = new ArrayList();
					listaNodosNietos = listaNodosHijos.item(J).getChildNodes();
					for (int K = 0; K < listaNodosNietos.getLength(); K++)
					{	
						if (listaNodosNietos.item(K).getNodeType() == Node.ELEMENT_NODE) 
						{
							campoyvalor.add(listaNodosNietos.item(K).getTextContent().trim());
						}
					}
					AddTabla.put(Tabla.toUpperCase(),campoyvalor);
					campoyvalor = null;				
				}
			}
			campoyvalor = null;
		}

		
		// Each Nombre element adds its trimmed text, then every element child, Nombre included,
		// adds a list of the trimmed first text of its own element children. When the fields sit
		// inside Nombre after its text, this yields name, list pairs.
		if (Nombre.compareToIgnoreCase("Registro") == 0 || Nombre.compareToIgnoreCase("Fichero") == 0)
		{
			ArrayList CamposDeTabla = new ArrayList();
			ArrayList RegTmp		= new ArrayList();
			
			listaNodosHijos = Nodo.getChildNodes();
			for (J = 0; J < listaNodosHijos.getLength(); J++)
			{
				if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
				{
					if (listaNodosHijos.item(J).getNodeName().compareToIgnoreCase("Nombre") == 0)
					{
						RegTmp.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue().trim());
					}	
					CamposDeTabla = new ArrayList();
					listaNodosNietos = listaNodosHijos.item(J).getChildNodes();
					for (int K = 0; K < listaNodosNietos.getLength(); K++)
					{	
						if (listaNodosNietos.item(K).getNodeType() == Node.ELEMENT_NODE) 
						{
							// A grandchild whose first child is not text gives null here, and the
							// trim then throws and aborts the load.
							CamposDeTabla.add(listaNodosNietos.item(K).getChildNodes().item(0).getNodeValue().trim());
						}
					}
					RegTmp.add(CamposDeTabla);
				}							
			}
			if (Nombre.compareToIgnoreCase("Registro") == 0)
			{
				// Each Registro or Fichero node replaces the rules from any earlier one, including
				// those read from earlier streams in the same load.
				ReglasDeRegistro = (ArrayList)RegTmp.clone();
			}
			else
			{
				ReglasDeFichero = (ArrayList)RegTmp.clone();
			}
			RegTmp = null;
		}
		
		// Both kinds share this code and differ only in the target list. For <Tabla><Nombre
		// a="X">T</Nombre><Campo b="N">C1</Campo><Campo/></Tabla>, the list gains T, {A=X}, [C1,
		// {B=N}, "", {}], and ListaCampos gains C1 -> {B=N}.
		if (Nombre.compareToIgnoreCase("Tabla") == 0 || Nombre.compareToIgnoreCase("TablaAdicional") == 0)
		{
			boolean DestinoTabla = Nombre.compareToIgnoreCase("Tabla") == 0;
			ArrayList CamposDeTabla = new ArrayList();

			try
			{
				listaNodosHijos = Nodo.getChildNodes();
				for (J = 0; J < listaNodosHijos.getLength(); J++)
				{
					if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
					{
						if (listaNodosHijos.item(J).getNodeName().compareToIgnoreCase("Nombre") == 0)
						{
							HashCampos = new HashMap();
							if (DestinoTabla)
							{
								// The name is stored untrimmed, unlike Registro names, so lookups
								// match it exactly apart from case.
								ListaTablas.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue());
							}
							else
							{
								ListaTablasAuxiliares.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue());
							}
							
							Attr = listaNodosHijos.item(J).getAttributes();
							for (int K = 0; K < Attr.getLength(); K++)
							{
								HashCampos.put(Attr.item(K).getNodeName().toUpperCase(), Attr.item(K).getNodeValue());
							}
							if (DestinoTabla)
							{
								ListaTablas.add(HashCampos);
							}
							else
							{
								ListaTablasAuxiliares.add(HashCampos);
							}
							HashCampos = null;
						}							
						if (listaNodosHijos.item(J).getNodeName().compareToIgnoreCase("Campo") == 0)
						{
							HashCampos = new HashMap();
							Attr = listaNodosHijos.item(J).getAttributes();
							for (int K = 0; K < Attr.getLength(); K++)
							{
								HashCampos.put(Attr.item(K).getNodeName().toUpperCase(), Attr.item(K).getNodeValue());
							}
							// An empty Campo keeps its place in the list with an empty name but
							// gets no ListaCampos entry.
							if (listaNodosHijos.item(J).getChildNodes().item(0) == null)
							{
								CamposDeTabla.add("");
							}
							else
							{
								CamposDeTabla.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue());
								ListaCampos.put(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue().toUpperCase(),HashCampos);
							}
							CamposDeTabla.add(HashCampos);
							HashCampos = null;
						}							
					}							
				}
				// The field list is appended once per node after the loop, which closes the triple
				// that the lookups read.
				if (DestinoTabla)
				{
					ListaTablas.add(CamposDeTabla);
				}
				else
				{
					ListaTablasAuxiliares.add(CamposDeTabla);
				}
				return true;
			}
			catch(Exception Ex)
			{
				throw new Exception("Error formato Tabla : " + Ex.toString());
			}
		}
		
		return false;	
	}
		
	/**
	 * Wraps the single stream in an array and delegates.
	 */
	public boolean cargarEstructura(InputStream ficheroTraduccion)
	{
		InputStream[] flujos = {ficheroTraduccion};
		return cargarEstructura(flujos);
	}
	
	/**
	 * Clears the parsed collections once, then parses each stream in order, merging several files:
	 * lists append, and maps keep the last value for a repeated key. AddTabla and the Registro and
	 * Fichero rules are not cleared. Any failure logs the error and returns false, and keeps
	 * whatever earlier nodes and streams already stored.
	 */
	public boolean cargarEstructura(InputStream[] ficheroTraduccion)
	{
		try
		{
			ListaTablas.clear();
			ListaTablasAuxiliares.clear();
			ListaCampos.clear();
			Constantes.clear();
			Variables.clear();
			Secuencias.clear();
			Configuracion.clear();
			
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document Doc = null;
	        NodeList listaNodos		= null;
			int iteradorIS = 0;
			for (iteradorIS = 0; iteradorIS < ficheroTraduccion.length; iteradorIS++)
			{
				// A fresh factory and builder are made for each stream. If the parser in use
				// rejects one of the features below, setFeature throws
				// ParserConfigurationException and the load returns false.
				factory		= DocumentBuilderFactory.newInstance();
				// Sin resolución de entidades ni DTD externos
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder		= factory.newDocumentBuilder();
				Doc			= builder.parse(ficheroTraduccion[iteradorIS]);				
				listaNodos	= Doc.getChildNodes();	
				// Only the children of the document's first node are examined, so a comment or
				// DOCTYPE ahead of the root element would take its place and leave nothing to
				// read.
				listaNodos	= listaNodos.item(0).getChildNodes();
				
				for (int I = 0; I < listaNodos.getLength(); I++)
				{
					examinarNodo(listaNodos.item(I));					
				}
				listaNodos	= null;
				Doc			= null;
				builder		= null;
				factory 	= null;
			}				
			
			return true;		
		}
		catch(Exception Ex)
		{
			mostrarError("cargarEstructura",Ex.toString());
			return false;
		}
	}

	/**
	 * Compares the names at positions 0, 3, 6, … ignoring case and returns the attribute map that
	 * follows the first match. Returns null when nothing matches, or when NombreTabla is null, in
	 * which case the exception is logged.
	 */
	public HashMap getTabla(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablas.size(); I += 3)
			{
				if (ListaTablas.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					return (HashMap)ListaTablas.get(I + 1);
				}
			}
			return null;
		}
		catch(Exception Ex)
		{
			mostrarError("getTabla",Ex.toString());
			return null;
		}
	}

	/**
	 * Same scan, but returns a new two-item list of the attribute map and the field list. Both
	 * items are the stored objects, so changing them changes the loaded structure.
	 */
	public ArrayList getTablaEntry(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablas.size(); I += 3)
			{
				if (ListaTablas.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					ArrayList Completo = new ArrayList();
					Completo.add(ListaTablas.get(I + 1));
					Completo.add(ListaTablas.get(I + 2));
					return Completo;
				}
			}
			return null;
		}
		catch(Exception Ex)
		{
			mostrarError("getTabla",Ex.toString());
			return null;
		}
	}	
	
	/**
	 * Returns the name's position in the flat list, a multiple of 3 (3 for the second table), so
	 * get(index + 2) is its field list; returns -1 when absent.
	 */
	public int getTableIndex(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablas.size(); I += 3)
			{
				if (ListaTablas.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					return I;
				}
			}
			return -1;
		}
		catch(Exception Ex)
		{
			mostrarError("getTableIndex",Ex.toString());
			return -1;
		}
	}
	
	/**
	 * Same as getTableIndex, over the TablaAdicional list.
	 */
	public int getTableAdicionalIndex(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablasAuxiliares.size(); I += 3)
			{
				if (ListaTablasAuxiliares.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					return I;
				}
			}
			return -1;
		}
		catch(Exception Ex)
		{
			mostrarError("getTableAdicionalIndex",Ex.toString());
			return -1;
		}
	}
	
	/**
	 * TablaAdicional counterpart of getTablaEntry, with the same two-item result.
	 */
	public ArrayList getTablaAuxiliarEntry(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablasAuxiliares.size(); I += 3)
			{
				if (ListaTablasAuxiliares.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					ArrayList Completo = new ArrayList();
					Completo.add(ListaTablasAuxiliares.get(I + 1));
					Completo.add(ListaTablasAuxiliares.get(I + 2));
					return Completo;
				}
			}
			return null;
		}
		catch(Exception Ex)
		{
			mostrarError("getTabla",Ex.toString());
			return null;
		}
	}	
		
	/**
	 * Returns the stored list itself, in the flat triple layout, not a copy.
	 */
	public ArrayList getTablas()
	{
		try
		{
			return ListaTablas;
		}
		catch(Exception Ex)
		{
			mostrarError("getTablas",Ex.toString());
			return null;
		}
	}
	
	public HashMap getTablaAuxiliar(String NombreTabla)
	{
		try
		{
			for (int I = 0; I < ListaTablasAuxiliares.size(); I += 3)
			{
				if (ListaTablasAuxiliares.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					return (HashMap)ListaTablasAuxiliares.get(I + 1);
				}
			}
			return null;
		}
		catch(Exception Ex)
		{
			mostrarError("getTablaAuxiliar",Ex.toString());
			return null;
		}
	}
	
	public ArrayList getTablasAuxiliares()
	{
		try
		{
			return ListaTablasAuxiliares;
		}
		catch(Exception Ex)
		{
			mostrarError("getTablasAuxiliares",Ex.toString());
			return null;
		}
	}	
	
	public HashMap getCampos()
	{
		try
		{
			return ListaCampos;
		}
		catch(Exception Ex)
		{
			mostrarError("getCampos",Ex.toString());
			return null;
		}
	}

	/**
	 * The lookup ignores case because keys were stored uppercased; a null name is caught and gives
	 * null.
	 */
	public HashMap getCampo(String NombreCampo)
	{
		try
		{
			if (ListaCampos == null)				return null;
			if (ListaCampos.size() == 0)			return null;
			return (HashMap)ListaCampos.get(NombreCampo.toUpperCase());
		}
		catch(Exception Ex)
		{
			mostrarError("getCampo",Ex.toString());
			return null;
		}
	}
	
	public HashMap getConstantes()
	{
		try
		{
			return Constantes;
		}
		catch(Exception Ex)
		{
			mostrarError("getConstantes",Ex.toString());
			return null;
		}
	}
	
	public HashMap getConfiguracion()
	{
		try
		{
			return Configuracion;
		}
		catch(Exception Ex)
		{
			mostrarError("getConfiguracion",Ex.toString());
			return null;
		}
	}
	
	public HashMap getVariables()
	{
		try
		{
			return Variables;
		}
		catch(Exception Ex)
		{
			mostrarError("getVariables",Ex.toString());
			return null;
		}
	}
	
	public ArrayList getSecuencias()
	{
		try
		{
			return Secuencias;
		}
		catch(Exception Ex)
		{
			mostrarError("getSecuencias",Ex.toString());
			return null;
		}
	}	

	/**
	 * Replaces each SeparadorAmbito-delimited key with the Coleccion value for the key uppercased:
	 * 'Ruta #DIR#/x' with DIR -> /tmp gives 'Ruta /tmp/x'. After each replacement the scan
	 * restarts from the beginning, so markers inside an inserted value also expand. Unknown keys
	 * stay as written. An unmatched separator or any exception, such as a null map, logs and
	 * returns the original Cad, dropping replacements already made.
	 */
	private String extrae(String Cad,String SeparadorAmbito,HashMap Coleccion)
	{
		try
		{
			String Res = Cad;
			Object Trad = null;
			int Inicio	= 0;
			int Final		= 0;
			while (true)
			{
				Inicio = Res.indexOf(SeparadorAmbito,Final);
				if (Inicio == -1)
				{
					break;
				}
				// Searching from just past the opening separator stops that same separator from
				// being taken as the closing one.
				Final = Res.indexOf(SeparadorAmbito,Inicio + SeparadorAmbito.length());
				if (Final == -1)
				{
					mostrarError("extrae","Cadena mal escrita (se esperaban " + SeparadorAmbito + " pares)");
					return Cad;
				}
				Trad = Coleccion.get(Res.substring(Inicio + SeparadorAmbito.length(),Final).toUpperCase());
				Final += SeparadorAmbito.length();
				if (Trad != null)
				{
					Res = Res.substring(0,Inicio) + Trad.toString() + Res.substring(Final);
					Inicio = 0;
					Final = 0;
				}
				else
				{
					// An unknown marker at the very end stops the loop; otherwise the next search
					// resumes at Final, after its closing separator.
					if (Final == Res.length())
					{
						break;
					}
				}
			}
			return Res;
		}		
		catch(Exception E)
		{
			mostrarError("extrae",E.toString());
			return Cad;
		}
	}
	
	/**
	 * Constants are replaced before variables, so a constant whose value holds %NAME% is then
	 * filled from Variables.
	 */
	public String traduceCadena(String Cad)
	{
		try
		{
			Cad = extrae(Cad,"#",getConstantes());
			Cad = extrae(Cad,"%",getVariables());
			return Cad;
		}		
		catch(Exception E)
		{
			mostrarError("examinarCadena",E.toString());
			return Cad;
		}
	}
	
	/**
	 * Takes the %-delimited values from listaCamposBD instead of Variables. Keys are uppercased
	 * before lookup, so that map needs uppercase keys to match.
	 */
	public String traduceCadena(String Cad,HashMap listaCamposBD)
	{
		try
		{
			Cad = extrae(Cad,"#",getConstantes());
			Cad = extrae(Cad,"%",listaCamposBD);
			return Cad;
		}		
		catch(Exception E)
		{
			mostrarError("examinarCadena",E.toString());
			return Cad;
		}
	}
	
	
	/**
	 * These wrappers forward unchanged to the Validaciones checks of the same name.
	 */
	protected boolean esAlfabeticoAEAT(char c)
	{
		return Validaciones.esAlfabeticoAEAT(c);
	}
		
	protected boolean esAlfabeticoAEAT(String sCadena)
	{
		return Validaciones.esAlfabeticoAEAT(sCadena);
	}
	
	protected boolean esAlfanumericaAEAT(String sCadena)
	{
		return Validaciones.esAlfanumericaAEAT(sCadena);
	}
	
	protected boolean esAlfanumericaAEAT(char c)
	{
		return Validaciones.esAlfanumericaAEAT(c);
	}	
		
	protected boolean esNumericaAEAT(String sCadena)
	{
		return Validaciones.esNumericaAEAT(sCadena);
	}
	
	protected boolean esnumericaConSignoAEAT(String sCadena)
	{
		return Validaciones.esnumericaConSignoAEAT(sCadena);
	}
	
	
	//**************************************************************************************	
	//******************		AddTabla							****************************
	//**************************************************************************************


	public HashMap getCamposInicializacionTablas()
	{
		// Returns the live AddTabla map; its keys are uppercased, so callers must look up
		// uppercase table names.
		try
		{
			return AddTabla;
		}
		catch(Exception Ex)
		{
			mostrarError("getCamposInicializacionTablas",Ex.toString());
			return null;
		}
	}

	//**************************************************************************************
	//******************		ReglasDeRegistro y Fichero			****************************
	//**************************************************************************************

	public ArrayList getReglasRegistro()
	{
		// Returns the flat list from the last Registro node read, or the empty list if none was
		// loaded.
		try
		{
			return ReglasDeRegistro;
		}
		catch(Exception Ex)
		{
			mostrarError("getReglasRegistro",Ex.toString());
			return null;
		}
	}
	
	/**
	 * Fichero counterpart of getReglasRegistro.
	 */
	public ArrayList getReglasFichero()
	{
		try
		{
			return ReglasDeFichero;
		}
		catch(Exception Ex)
		{
			mostrarError("getReglasFichero",Ex.toString());
			return null;
		}
	}		

	/**
	 * Collects every ClaveBusqueda section from all streams, without a table filter.
	 */
	public static ArrayList cargarEstructuraReglasRegistroReglasFichero(InputStream[] ficheroTraduccion,String ClaveBusqueda)
	{
		return cargarEstructuraReglasRegistroReglasFichero(ficheroTraduccion,ClaveBusqueda,null);
	}
	
	/**
	 * Processes the streams in order and concatenates their results: with NombreTabla, the field
	 * values of each file's matching entry; without it, each file's full name and list sequence. A
	 * null result from a stream that fails to parse is skipped, and an error here returns an empty
	 * list, not null.
	 */
	public static ArrayList cargarEstructuraReglasRegistroReglasFichero(InputStream[] ficheroTraduccion,String ClaveBusqueda,String NombreTabla)
	{
		try
		{
			ArrayList Todas = new ArrayList();
			ArrayList Tmp = null;
			for (int I = 0; I < ficheroTraduccion.length; I++)
			{
				if (NombreTabla != null)
				{
					Tmp = cargarEstructuraReglasRegistroReglasFichero(ficheroTraduccion[I],ClaveBusqueda,NombreTabla);
				}
				else
				{
					Tmp = cargarEstructuraReglasRegistroReglasFichero(ficheroTraduccion[I],ClaveBusqueda);
				}
				if (Tmp != null)
				{
					for (int J = 0; J < Tmp.size(); J++)
					{
						Todas.add(Tmp.get(J));
					}
				}
			}
			return Todas;
		}
		catch(Exception Ex)
		{
			GestorLog.mostrarERROR("GestorTraducciones::cargarEstructuraReglasRegistroReglasFichero : " + Ex.toString());
			return new ArrayList();
		}
	}	

	/**
	 * Loads the stream and steps through the result two at a time, returning the list after the
	 * first name equal to NombreTabla ignoring case. Returns an empty list if nothing matches or
	 * loading fails. The pairs line up only when each Nombre holds its fields as child elements
	 * after its text.
	 */
	public static ArrayList cargarEstructuraReglasRegistroReglasFichero(InputStream ficheroTraduccion,String ClaveBusqueda,String NombreTabla)
	{
		try
		{
			ArrayList Todas = cargarEstructuraReglasRegistroReglasFichero(ficheroTraduccion,ClaveBusqueda);
			for (int I = 0; I < Todas.size(); I += 2)
			{
				if (Todas.get(I).toString().compareToIgnoreCase(NombreTabla) == 0)
				{
					return (ArrayList)Todas.get(I + 1);
				}
			}
			return new ArrayList();
		}
		catch(Exception Ex)
		{
			GestorLog.mostrarERROR("GestorTraducciones::cargarEstructuraReglasRegistroReglasFichero : " + Ex.toString());
			return new ArrayList();
		}
	}
	
	/**
	 * Parses one stream apart from any instance and, for every root child named ClaveBusqueda,
	 * builds the same layout examinarNodo builds for Registro and Fichero. Unlike
	 * cargarEstructura, it keeps every matching section rather than only the last. Returns null on
	 * any error.
	 */
	public static ArrayList cargarEstructuraReglasRegistroReglasFichero(InputStream ficheroTraduccion,String ClaveBusqueda)
	{
		try
		{
			ArrayList ListaTablas = new ArrayList();
			
			DocumentBuilderFactory factory	= DocumentBuilderFactory.newInstance();
			// Sin resolución de entidades ni DTD externos
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder			= factory.newDocumentBuilder();
			Document Doc					= builder.parse(ficheroTraduccion);				
	        NodeList listaNodos				= Doc.getChildNodes();
	        NodeList listaNodosHijos		= null;
	        NodeList listaNodosNietos		= null;  
	              
			String Nombre	= "";
			
			// Same first-node root rule as cargarEstructura.
			listaNodos	= listaNodos.item(0).getChildNodes();
			
			int J = 0;
			for (int I = 0; I < listaNodos.getLength(); I++)
			{
				Nombre	= listaNodos.item(I).getNodeName();

				if (Nombre.compareToIgnoreCase(ClaveBusqueda) == 0)
				{
					ArrayList CamposDeTabla = new ArrayList();

					listaNodosHijos = listaNodos.item(I).getChildNodes();
					for (J = 0; J < listaNodosHijos.getLength(); J++)
					{
						if (listaNodosHijos.item(J).getNodeType() == Node.ELEMENT_NODE) 
						{
							if (listaNodosHijos.item(J).getNodeName().compareToIgnoreCase("Nombre") == 0)
							{
								ListaTablas.add(listaNodosHijos.item(J).getChildNodes().item(0).getNodeValue().trim());
							}	
							CamposDeTabla = new ArrayList();
							listaNodosNietos = listaNodosHijos.item(J).getChildNodes();
							for (int K = 0; K < listaNodosNietos.getLength(); K++)
							{	
								if (listaNodosNietos.item(K).getNodeType() == Node.ELEMENT_NODE) 
								{
									CamposDeTabla.add(listaNodosNietos.item(K).getChildNodes().item(0).getNodeValue().trim());
								}
							}
							ListaTablas.add(CamposDeTabla);
						}							
					}
				}
			}
			Doc = null;
			return ListaTablas;
		}
		catch(Exception Ex)
		{
			GestorLog.mostrarERROR("GestorTraducciones::cargarEstructuraReglasRegistroReglasFichero : " + Ex.toString());
			return null;
		}
	}	
		
}
