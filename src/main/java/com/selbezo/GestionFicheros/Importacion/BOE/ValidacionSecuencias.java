package com.selbezo.GestionFicheros.Importacion.BOE;

import com.selbezo.Utilidades.GestorLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Validates the order of record types in an imported file against a list of rules. Rules run per
 * record through comprobarSecuencia or once at the end through comprobacionesFinales. Each check
 * clears listaErrores and listaWarning first, so callers must read them before the next call.
 */
public class ValidacionSecuencias {

    /**
     * Tabla de errores encontrados
     */
    protected ArrayList listaErrores = null;
    /**
     * Rule messages starting with "WARNING:" land here instead of in listaErrores, and the check
     * still returns false.
     */
    protected ArrayList listaWarning = null;

    /**
     * Array con las secuencias a comprobar y mensajes de error
     */
    protected ArrayList ArraySecuencias = null;

    /////////// Tipos de registro leidos hasta ahora:
    protected ArrayList ArraySecuenciasLeidas = new ArrayList();
    /////////////////////////

    /////////// Comprobaciones deshabilitadas (clave NOMBREFUNCION~PARAMETROS) ////////
    protected HashMap ArraySecuenciasDesHabilitadas = new HashMap();
    ////////////

    ///////// Mensajes de error predeterminados
    protected String ErrorPredeterminado = "Error en orden de secuencia"; // se puede sustituir en cada caso al invocar

    /**
     * Constructor por defecto
     */
    public ValidacionSecuencias() {
        listaErrores = new ArrayList();
        listaWarning = new ArrayList();
    }

    /**
     * Funcion para acceder a Array de comprobaciones con funciones de numero minimo, maximo...
     */
    protected ArrayList getArraySecuencias()
    {
        return this.ArraySecuencias;
    }

    /**
     * Funcion para cambiar ArraySecuencias por otro nuevo
     * @param ArraySec Array con las secuencias a comprobar y sus datos
     */
    protected void setArraySecuencias(ArrayList ArraySec)
    {
        ArraySecuencias = ArraySec;
    }

    /**
     * Funcion para cambiar la tabla de comprobaciones deshabilitadas
     * @param ArraySec tabla con las comprobaciones deshabilitadas
     */
    protected void setArrayEstadoSecuencias(HashMap ArraySec)
    {
        ArraySecuenciasDesHabilitadas = ArraySec;

    }




    /**
     * Inicializar array con secuencias leidas
     * @return si se vacia correctamente devuelve true, sino false
     */
    final protected boolean limpiarComprobadorSecuencias()
    {
        try
        {
            ArraySecuenciasLeidas.clear();
            return true;
        }
        catch (Exception Ex)
        {
            mostrarError("limpiarComprobadorSecuencias", Ex.toString());
            return false;
        }
    }



    /**
     * comprobar secuencias minimo - maximo etc
     * @return true si son correctas, sino false
     */
    final protected boolean comprobacionesFinales()
    {
        try
        {
            int I;
            boolean Ret = true;
            HashMap HashCampos = null;
            listaErrores.clear();
            listaWarning.clear();
            // With no rules configured, every file passes and both lists stay empty.
            if (ArraySecuencias == null) return true;
            // recorre todo el array buscando cualquier regla de: minimo, maximo, etc
            for (I = 0; I < ArraySecuencias.size(); I = I + 2)
            {
                // ArraySecuencias holds pairs: the even index is the parameter string and the next
                // odd index is the HashMap with NOMBREFUNCION, MENSAJE and optional TIPOFUNCION.
                // An odd-sized list throws here and is reported as an internal error.
                HashCampos = (HashMap) ArraySecuencias.get(I + 1);
                if (HashCampos.get("TIPOFUNCION") != null)
                {
                    if (HashCampos.get("TIPOFUNCION").toString().compareToIgnoreCase("Final") == 0)
                    {
                        // comprobar si ha fallado alguna comprobacion de tipo final
                        if (!comprobarValidacion("", I, false, -1, -1))
                        {
                            // A failed final rule that only produced a warning does not make the
                            // result false. Every final rule runs even after one fails, but each
                            // call to comprobarValidacion passes ResetTablas false, so messages
                            // from all failed final rules accumulate.
                            if (listaErrores.size() > 0) Ret = false;
                        }
                    }
                }
            }
            return (Ret);
        }
        catch (Exception E)
        {
            mostrarError("comprobacionesFinales", E.toString());
            listaErrores.add("Error interno");
            return false;
        }
    }


    /**
     * comprobar secuencias si/entonces o especiales menor/mayor
     * @param TipoRegistro String con el tipo de registro a comprobar
     * @param NumLineaFichero contador de linea leida o (-1) si ha leido todo el fichero
     * @param NumLineaSinSaltos contador de registros leidos o (-1) si ha leido todo el fichero
     * @return true si son correctas, sino false
     */
    final protected boolean comprobarSecuencia(String TipoRegistro, int NumLineaFichero, int NumLineaSinSaltos)
    {
        try
        {
            int I;
            HashMap HashCampos = null;
            boolean Ejecutar = false;
            listaErrores.clear();
            listaWarning.clear();
            if (ArraySecuencias == null)
            {
                // The record is still stored as read when there are no rules, so rules added later
                // see the full history.
                ArraySecuenciasLeidas.add(TipoRegistro);
                return (true);
            }
            // recorre todo el array buscando cualquier regla de: minimo, maximo, etc
            for (I = 0; I < ArraySecuencias.size(); I = I + 2)
            {
                Ejecutar = false;
                HashCampos = (HashMap) ArraySecuencias.get(I + 1);
                if (HashCampos.get("TIPOFUNCION") == null)
                {
                    Ejecutar = true;
                }
                else if (HashCampos.get("TIPOFUNCION").toString().compareToIgnoreCase("Final") != 0)
                {
                    Ejecutar = true;
                }
                if (Ejecutar)
                {
                    if (!comprobarValidacion(TipoRegistro, I, false, NumLineaFichero, NumLineaSinSaltos))
                    {
                        // The first failing rule stops the loop, and the record is then not added
                        // to ArraySecuenciasLeidas. A rejected record never counts as read for
                        // later rules, and this holds for warnings too.
                        return (false);
                    }
                }
            }

            // The record is appended only after every non-final rule passes, so rules see only the
            // records that came before it.
            ArraySecuenciasLeidas.add(TipoRegistro);
            return (true);
        }
        catch (Exception E)
        {
            mostrarError("comprobarSecuencia", E.toString());
            listaErrores.add("Error interno");
            return false;
        }
    }



    /**
     * comprobar un tipo de validacion determinado (dentro de ArraySecuencias[I])
     * @param TipoRegistro  Codigo del registro actual
     * @param I Contador para el array ArraySecuencias
     * @param ResetTablas boolean si es true se borra la lista de errores y warning
     * @param NumLineaFichero contador de linea leida o (-1) si ha leido todo el fichero
     * @param NumLineaSinSaltos contador de registros leidos o (-1) si ha leido todo el fichero
     * @return si se cumple secuencia -> true, sino false
     */
    protected boolean comprobarValidacion(String TipoRegistro, int I, boolean ResetTablas, int NumLineaFichero, int NumLineaSinSaltos)
    {
        try
        {
            int J;
            String TmpCad;
            String StrTmp[] = null;
            HashMap HashCampos = null;
            boolean Cumple;
            boolean EsMinimo;
            boolean EsMaximo;
            int Con;
            String StrError = "";
            String StrWarning = "";
            if (ResetTablas)
            {
                listaErrores.clear();
                listaWarning.clear();
            }

            /////////////////// ejecutar cada prueba //////////////
            HashCampos = (HashMap) ArraySecuencias.get(I + 1);
            TmpCad = "";
            if (HashCampos.get("MENSAJE") != null)
            {
                TmpCad = HashCampos.get("MENSAJE").toString();
            }
            if (TmpCad.length() == 0)
            {
                StrError = ErrorPredeterminado;
            }
            else
            {
                if (TmpCad.toUpperCase().startsWith("WARNING:"))
                {
                    // The text after the 8-character "WARNING:" prefix is kept, for example
                    // "WARNING:Falta X" becomes "Falta X". The prefix match ignores case.
                    StrWarning = TmpCad.substring(8);
                }
                else
                {
                    StrError = TmpCad;
                }
            }

            // Each branch runs only if no key NAME~PARAMS in upper case is present in
            // ArraySecuenciasDesHabilitadas. A disabled rule, or an unknown name, falls through
            // and returns true.
            TmpCad = HashCampos.get("NOMBREFUNCION").toString();
            if ((TmpCad.compareToIgnoreCase("RequiereAntes") == 0)
               && (ArraySecuenciasDesHabilitadas.get("REQUIEREANTES~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                Cumple = false;
                // formato A,B = A requiere B

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                if (TipoRegistro.compareToIgnoreCase(StrTmp[0]) == 0) // estamos leyendo un A
                {
                    // Only an exact single space counts as "nothing before". B is not trimmed, so
                    // "A, B" would look for " B".
                    if (StrTmp[1].compareToIgnoreCase(" ") != 0)
                    {
                        for (J = 0; J < ArraySecuenciasLeidas.size(); J++)
                        {
                            if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[1]) == 0)
                            {
                                Cumple = true; // requiere algun registro anterior
                                break;
                            }
                        }
                    }
                    else
                    { // al ser espacio (" ") no debe haber ningun registro anterior
                        if (ArraySecuenciasLeidas.size() > 0)
                        {
                            if (StrWarning.length() > 0)
                            {
                                listaWarning.add(StrWarning); // Warning
                            }
                            else
                            {
                                listaErrores.add(StrError); // es error
                            }
                            return false;
                        }
                        else
                        {
                            Cumple = true; // no requiere ninguna anterior
                        }
                    }
                    if (Cumple == false)
                    {
                        if (StrWarning.length() > 0)
                        {
                            listaWarning.add(StrWarning); // Warning
                        }
                        else
                        {
                            listaErrores.add(StrError); // es error
                        }
                        return false;
                    }
                }
            }
            else if ((TmpCad.compareToIgnoreCase("Obligatoriamente_Primer_Registro") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("OBLIGATORIAMENTE_PRIMER_REGISTRO~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                // formato A = A es obligatoriamente antes que cualquier otro registro

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                if (TipoRegistro.compareToIgnoreCase(StrTmp[0]) == 0) // estamos leyendo un A
                {
                    if (ArraySecuenciasLeidas.size() > 0)
                    {
                        if (StrWarning.length() > 0)
                        {
                            listaWarning.add(StrWarning); // Warning
                        }
                        else
                        {
                            listaErrores.add(StrError); // es error
                        }
                        return false;
                    }
                }
            }
            else if ((TmpCad.compareToIgnoreCase("Varios_Requieren") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("VARIOS_REQUIEREN~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                // formato A,B = si ya se leyo algun A, un nuevo A requiere que se haya leido B

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                if (TipoRegistro.compareToIgnoreCase(StrTmp[0]) == 0) // estamos leyendo un A
                {
                    EsMinimo = false;
                    EsMaximo = false;
                    for (J = 0; J < ArraySecuenciasLeidas.size(); J++) { // recorrer secuencias leidas y buscar: A o B
                        if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[0]) == 0)
                        {
                            EsMinimo = true; // ya se leyo un A antes
                        }
                        if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[1]) == 0)
                        {
                            EsMaximo = true; // ya se leyo un B
                        }
                    }
                    if ((EsMinimo == true) && (EsMaximo == false))
                    {
                        // A repetido sin ningun B leido
                        if (StrWarning.length() > 0)
                        {
                            listaWarning.add(StrWarning); // Warning
                        }
                        else
                        {
                            listaErrores.add(StrError); // es error
                        }
                        return false;
                    }
                    else
                    {
                        return (true);
                    }
                }
            }
            else if ((TmpCad.compareToIgnoreCase("Dos_Seguidos_No") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("DOS_SEGUIDOS_NO~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                // formato A = evitar A despues de A

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                if (TipoRegistro.compareToIgnoreCase(StrTmp[0]) == 0) // estamos leyendo un A
                {
                    if (ArraySecuenciasLeidas.size() > 0)
                    {
                        // Only the most recent accepted record is compared. The rule ignores
                        // whether the previous A came after a rejected record.
                        if (ArraySecuenciasLeidas.get(ArraySecuenciasLeidas.size() - 1).toString().compareToIgnoreCase(TipoRegistro) == 0) // ultimo leido es A
                        {
                            if (StrWarning.length() > 0)
                            {
                                listaWarning.add(StrWarning); // Warning
                            }
                            else
                            {
                                listaErrores.add(StrError); // es error
                            }
                            return false;
                        }
                    }
                }
            }
            else if ((TmpCad.compareToIgnoreCase("Maximo_Seguidos_De") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("MAXIMO_SEGUIDOS_DE~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                /// formato N,A = como maximo N registros A seguidos

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                // Here the parameter order is count first, then type. A non-numeric N throws and
                // becomes an internal error.
                if (TipoRegistro.compareToIgnoreCase(StrTmp[1]) == 0) // estamos leyendo un A
                {
                    // Con starts at 1 to include the current record and then counts trailing A's.
                    // For "2,A" after reading X,A,A, Con becomes 3 and the rule fails.
                    Con = 1;
                    for (J = ArraySecuenciasLeidas.size() - 1; J > -1; J--)
                    {
                        if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[1]) != 0)
                        {
                            break;
                        }
                        Con++;
                    }
                    if (Con > new Integer(StrTmp[0].toString()).intValue())
                    {
                        if (StrWarning.length() > 0)
                        {
                            listaWarning.add(StrWarning); // Warning
                        }
                        else
                        {
                            listaErrores.add(StrError); // es error
                        }
                        return false;
                    }
                    else
                    {
                        return (true); // validacion superada
                    }
                }
            }
            else if ((TmpCad.compareToIgnoreCase("Si_Minimo_De") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("SI_MINIMO_DE~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                /// formato B,2,A = si B -> minimo 2 A

                StrTmp = ArraySecuencias.get(I).toString().split(",");
                Con = 0;
                Cumple = false;
                for (J = 0; J < ArraySecuenciasLeidas.size(); J++)
                {
                    if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[0]) == 0) // estamos leyendo un B
                    {
                        if (Cumple == true) // hubo un B anterior: comprobar sus A
                        {
                            if (Con < new Integer(StrTmp[1].toString()).intValue())
                            {
                                if (StrWarning.length() > 0)
                                {
                                    listaWarning.add(StrWarning); // Warning
                                }
                                else
                                {
                                    listaErrores.add(StrError); // es error
                                }
                                return false;
                            }
                        }
                        Con = 0;
                        Cumple = true;
                    }
                    else if (ArraySecuenciasLeidas.get(J).toString().compareToIgnoreCase(StrTmp[2]) == 0) // estamos leyendo un A
                    {
                        if (Cumple == true)
                        {
                            Con++; // ok A de B
                        }
                    }
                }
                // This catches the last B, which has no following B to close it. If no B was read,
                // the rule passes.
                if ((Cumple == true) && (Con < new Integer(StrTmp[1].toString()).intValue()))
                {
                    if (StrWarning.length() > 0)
                    {
                        listaWarning.add(StrWarning); // Warning
                    }
                    else
                    {
                        listaErrores.add(StrError); // es error
                    }
                    return false;
                }
                else
                {
                    return (true); // validacion superada
                }
            }
            else if ((TmpCad.compareToIgnoreCase("SiPrimero_VaciarSecuenciasLeidas") == 0)
                     && (ArraySecuenciasDesHabilitadas.get("SIPRIMERO_VACIARSECUENCIASLEIDAS~" + (String) ArraySecuencias.get(I).toString().toUpperCase()) == null))
            {
                //formato A = si A es el primero, vaciar lista de secuencias, no valida error ni warning
                StrTmp = ArraySecuencias.get(I).toString().split(",");
                // This applies only when the record counter is 1. Clearing the history lets a file
                // restarting with A be checked as if new. The rule never fails.
                if ((NumLineaSinSaltos == 1) && (TipoRegistro.compareToIgnoreCase(StrTmp[0]) == 0))
                {
                    ArraySecuenciasLeidas.clear();
                }
            }
            return true;
        }
        catch (Exception E)
        {
            mostrarError("comprobarValidacion", E.toString());
            listaErrores.add("Error interno");
            return false;
        }
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    /// utilidades para gestionar comprobaciones
    ///////////////////////////////////////////
    ///////////////////////////////////////////

    /**
     * Vaciar cualquier comprobacion previa
     * @return si vacia correctamente devuelve true, sino false
     */
    protected boolean borrarSecuencias()
    {
        try
        {
            // The read history is emptied first. If that fails, the rules are kept.
            if (!limpiarComprobadorSecuencias()) return (false);
            if (ArraySecuencias != null) ArraySecuencias.clear();
            return (true);
        }
        catch (Exception Ex)
        {
            mostrarError("borrarSecuencias", Ex.toString());
            return false;
        }
    }


    /**
     * Agregar una nueva secuencia de validacion
     * @param NombreFuncion  String nombre de comprobacion
     * @param Parametros String con parametros separados por comas (depende de la funcion)
     * @param Error_o_Warning String para mostrar en caso de error
     * @param EjecutarAlFinal Boolean si true solo se ejecuta esta comprobacion al final de todo, sino ejecuta en cada registro del fichero
     * @return boolean si se agrega correctamente -> true sino false
     */
    protected boolean agregarSecuencia(String NombreFuncion, String Parametros, String Error_o_Warning, boolean EjecutarAlFinal)
    {
        try
        {
            // Parameters and their HashMap are appended as a pair. This keeps the even/odd layout
            // that the checks depend on, so entries must never be added one at a time.
            if (ArraySecuencias == null) ArraySecuencias = new ArrayList();
            HashMap HashCampos = new HashMap();
            HashCampos.put("NOMBREFUNCION", NombreFuncion);
            HashCampos.put("MENSAJE", Error_o_Warning);
            if (EjecutarAlFinal)
            {
                // Rules without this key run on every record. Only "Final" (ignoring case) defers
                // a rule to comprobacionesFinales.
                HashCampos.put("TIPOFUNCION", "Final");
            }
            ArraySecuencias.add(Parametros);
            ArraySecuencias.add(HashCampos);
            HashCampos = null;
            return (true);
        }
        catch (Exception Ex)
        {
            mostrarError("agregarSecuencia", Ex.toString());
            return (false);
        }
    }
    



    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    /**
     * Mostrar mensaje de error en log
     * @param Funcion Nombre de la funcion con error
     * @param Error Mensaje de error a mostrar
     */
    protected void mostrarError(String Funcion, String Error)
    {
        GestorLog.mostrarERROR("ValidacionSecuencias::" + Funcion + " : " + Error);
    }





}
