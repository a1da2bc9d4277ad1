package com.selbezo.GestionFicheros.GestorTraducciones.BOE;

import com.selbezo.GestionFicheros.GestorTraducciones.GestorTraducciones;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclase de GestorTraducciones con las validaciones de campos
 * según los criterios de la AEAT para ficheros en formato BOE.
 * 
 * @see GestorTraducciones
 *
 */
public class GestorTraduccionesBOE extends GestorTraducciones
{
	
	/**
	 * Prefixes the class name and the calling method so logged errors can be traced to this
	 * validator.
	 */
	protected void mostrarError(String Funcion,String Error)
	{
		GestorLog.mostrarERROR("GestorTraduccionesBOE::" + Funcion + " : " + Error);
	}
	
	
	/**
	 * Only decimal digits are accepted; an empty string passes, and a null value ends in the catch
	 * and returns false.
	 */
	protected boolean esNumericaAEAT(String sCadena)
	{
		try
		{
			for (int i = 0; i< sCadena.length(); i++)
			{
				if (!Character.isDigit(sCadena.charAt(i)))
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception Ex)
		{
			return false;
		}
	}

	
	/**
	 * The first character is a sign slot: 'N' for negative or a blank for positive, followed only
	 * by digits. An empty value is rejected before charAt(0) is reached.
	 */
	protected boolean esnumericaConSignoAEAT(String sCadena)
	{
		try
		{
			if (sCadena.length()==0)
			{
				return false;
			}
			if ((sCadena.charAt(0)!='N') && (sCadena.charAt(0)!=' '))
			{
				return false;
			}
			// With "N" alone the remainder is empty and counts as numeric, but the Long conversion
			// then throws and the catch returns false.
			boolean Res = esNumericaAEAT(sCadena.substring(1,sCadena.length()));
			if (Res && sCadena.charAt(0) == 'N')
			{
				// Un valor con signo negativo no puede ser cero
				if (new Long(sCadena.substring(1,sCadena.length())).longValue() == 0)
				{
					return false;
				}
			}
			return Res;
		}
		catch (Exception Ex)
		{
			return false;
		}
	}

	
	/**
	 * Validación del campo con los criterios de AEAT
	 * 
	 * @param NombreCampo	nombre del campo
	 * @param Valor			valor del campo a validar
	 * @return lista de errores, vacía si no hay error
	 */
	public ArrayList validaCampo(String NombreCampo,String Valor)
	{
		try
		{
			// A field name with no properties gives a null map, which the other overload treats as
			// "no rules" and returns an empty list.
			return validaCampo(getCampo(NombreCampo),Valor);
		}
		catch (Exception Ex)
		{
			mostrarError("validaCampo",Ex.toString());
			return new ArrayList();
		}
	}
	
	/**
	 * Returns true for a value with a leading blank or with two blanks in a row anywhere after
	 * trimming. An all-blank value is not flagged, so "   " passes.
	 */
	private boolean cadenaEmpiezaPorBlancosOVariosBlancosSeguidos(String Cadena)
	{
		try
		{
			if ((Cadena.trim().length() > 0) && (Cadena.startsWith(" ")))
			{
				return true;
			}
			Cadena = Cadena.trim();
			// vemos si tenemos varios blancos seguidos
			if (Cadena.indexOf("  ")>-1)
			{
				// si encontramos varios blancos seguidos..
				return true;
			}
			return false;
		}
		catch (Exception Ex)
		{
			return false;
		}
	}

	/**
	 * Validación del campo con los criterios de AEAT
	 * 
	 * @param Propiedades	propiedades del campo
	 * @param Valor			valor del campo a validar
	 * @return lista de errores, vacía si no hay error
	 */
	public ArrayList validaCampo(HashMap Propiedades,String Valor)
	{
		try
		{
			Object Prop;
			ArrayList Res = new ArrayList();
			if (Propiedades!=null)
			{
				Prop=Propiedades.get("LONGITUD");
				// The length check runs before the type check, so one value can produce two errors
				// in the list.
				if ((Prop!=null)&&(Valor.length()>new Integer(Prop.toString()).intValue()))
				{
					Res.add("El dato supera la longitud m\u00e1xima");
				}
				Prop=Propiedades.get("TIPODATO");
				if (Prop!=null)
				{
					if (Prop.toString().compareToIgnoreCase("An")==0)
					{
						if (!esAlfanumericaAEAT(Valor))
							Res.add(errorChrValidos(Propiedades));
						else if (cadenaEmpiezaPorBlancosOVariosBlancosSeguidos(Valor))
						{
							Res.add(errorChrValidos(Propiedades));
						}
					}
					else if (Prop.toString().compareToIgnoreCase("A")==0)
					{
						if (!esAlfabeticoAEAT(Valor))
						{
							Res.add(errorChrValidos(Propiedades));
						}
						else if (cadenaEmpiezaPorBlancosOVariosBlancosSeguidos(Valor))
						{
							Res.add(errorChrValidos(Propiedades));
						}
					}
					else if ((Prop.toString().compareToIgnoreCase("Num")==0) || (Prop.toString().compareToIgnoreCase("CadNum")==0) || (Prop.toString().compareToIgnoreCase("FechaInvertida")==0))
					{
						if (!esNumericaAEAT(Valor))
							Res.add(errorChrValidos(Propiedades));
					}
					else if (Prop.toString().compareToIgnoreCase("NumSigno")==0)
					{
						if (!esnumericaConSignoAEAT(Valor))
							Res.add(errorChrValidos(Propiedades));	
					}
					else
					{
						// TipoDato=CTE: con el carácter codificado, todo el valor debe ser ese carácter
						if (Prop.toString().toUpperCase().indexOf("CTE:")==0)
						{
							// After "CTE:" comes an encoded single character; every character of
							// the value must equal it, so an empty value passes.
							char Chr = FuncionesUtiles.desCodificaCadena(Prop.toString().substring(4)).charAt(0);
							for (int I = 0;I<Valor.length();I++)
							{
								if (Valor.charAt(I)!=Chr)
								{
									Res.add(errorChrValidos(Propiedades));
									return Res;
								}
							}
							return Res;
						}
						if (Prop.toString().indexOf("Valores")==0)
						{
							boolean Correcto=false;
							// For "Valores:v1=text1:v2=text2", the first piece "Valores" has no
							// "=" and is skipped by the length check; the value must match one
							// decoded code left of "=".
							String p[]=StringUtility.split(Prop.toString(),":");
							for (int I=0;I<p.length;I++)
							{
								// el primero es el valor sólo validamos el valor separado del texto
								String q[]=StringUtility.split(p[I],"=");
								if ((q.length==2)&&(Valor.compareTo(FuncionesUtiles.desCodificaCadena(q[0]))==0))
								{
									Correcto=true;
									break;
								}
							}
							if (!Correcto)
								Res.add(errorChrValidos(Propiedades));
							return Res;
						}
						else if (Prop.toString().compareToIgnoreCase("Nif")==0)
						{
							if (!esAlfanumericaAEAT(Valor))
							{
								Res.add(errorChrValidos(Propiedades));
							}
							// Un NIF con blancos no es válido
							else if ((Valor.indexOf(" ")!=-1) && (Valor.trim().length()>0))
							{
								Res.add(errorChrValidos(Propiedades));
							}
						}
						else if (Prop.toString().compareToIgnoreCase("Nv") == 0)
						{
							// Un NV no se puede validar, por ello se obvia esta validación
						}
						else
						{
							GestorLog.mostrarWARNING("GestorTraduccionesBOE::validaCampo : No entendido atributo TipoDato =" + Prop.toString() + " no se valida el tipo de campo");
						}
					}
				}
			}
			return Res;
		}
		catch (Exception Ex)
		{
			mostrarError("validaCampo",Ex.toString());
			// Any exception is logged and reported as no errors, so a malformed property such as a
			// non-numeric LONGITUD does not block the value.
			return new ArrayList();
		}
	}

	
	/**
	 * Trata el atributo CONDICION del campo.
	 * CONDICION="=x": si el valor no es x se devuelve MENSAJE o "El dato debería ser " + x
	 * CONDICION="!x": si el valor es x se devuelve MENSAJE o "El dato no puede ser " + x
	 * 
	 * @param Propiedades	propiedades del campo
	 * @param Valor			valor del campo a validar
	 * @return lista de errores, vacía si no hay error
	 */
	public ArrayList validaCampoEx(HashMap Propiedades,String Valor)
	{
		try
		{
			Object Prop;
			ArrayList Res = new ArrayList();
			if (Propiedades!=null)
			{
				Prop = Propiedades.get("CONDICION");
				if (Prop!=null)
				{
					// si hay Condicion la tenemos que validar
					if (Prop.toString().startsWith("="))
					{
						// The expected value is decoded and then translated before comparing, and
						// the same translated text appears in the default message.
						if (Valor.compareTo(traduceCadena(FuncionesUtiles.desCodificaCadena(Prop.toString().substring(1))))!=0)
						{
							Object Err = Propiedades.get("MENSAJE");
							if (Err!=null)
							{
								Res.add(Err.toString());
							}
							else
							{
								Res.add("El dato debería ser " + traduceCadena(FuncionesUtiles.desCodificaCadena(Prop.toString().substring(1))));
							}
						}
					}
					else if (Prop.toString().startsWith("!"))
					{
						if (Valor.compareTo(traduceCadena(FuncionesUtiles.desCodificaCadena(Prop.toString().substring(1))))==0)
						{
							Object Err = Propiedades.get("MENSAJE");
							if (Err!=null)
							{
								Res.add(Err.toString());
							}
							else
							{
								Res.add("El dato no puede ser " + traduceCadena(FuncionesUtiles.desCodificaCadena(Prop.toString().substring(1))));
							}
						}
					} 
					else
					{
						// A CONDICION without "=" or "!" is a configuration error; it is logged
						// and the value is treated as valid.
						throw new Exception("Al atributo condicion length falta operador, Ejemplo CONDICION=\"=4\" ");
					}
				}
			}
			return Res;
		}
		catch (Exception Ex)
		{
			mostrarError("validaCampoEx",Ex.toString());
			return new ArrayList();
		}
	}

	
	/**
	 * ERRORVC in the field properties overrides the default invalid-characters message.
	 */
	private String errorChrValidos(HashMap Propiedades)
	{
		String Res="El dato contiene caracteres no v\u00e1lidos";
		try
		{
			Object Prop = Propiedades.get("ERRORVC");
			if (Prop!=null)
				Res= Prop.toString();
			else
				Res= "El dato contiene caracteres no v\u00e1lidos";
		}
		catch (Exception Ex)
		{
			Res="El dato contiene caracteres no v\u00e1lidos";
		}
		return Res;
	}

	
}
