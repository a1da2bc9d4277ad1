package com.selbezo.GestionFicheros.Importacion.BOE;

public class ValidacionSecuenciasEx extends ValidacionSecuencias {

    /**
     * This is an overload with four arguments, not an override. The base class loops still call
     * the five-argument version, so this check runs only when called directly.
     */
    protected boolean comprobarValidacion(String TipoRegistro, int I, int NumLineaFichero,int NumLineaSinSaltos)
    {
        try
        {

            // ResetTablas true clears both lists before this single rule runs.
            if (super.comprobarValidacion(TipoRegistro,I,true,NumLineaFichero,NumLineaSinSaltos) == false) return(false);


            /////////////////// comprobacion adicional sobre los parametros de la secuencia //////////////
            if ((ArraySecuencias.get(I)).toString().compareToIgnoreCase("NuevaFuncion") == 0)
            {
                listaErrores.add("Error en nueva funcion");
                return false;

            }

            return true;
        }

        catch (Exception Ex)
        {
            mostrarError("validaEstructura",Ex.toString());
            return(false);
        }
    }



    protected void mostrarError(String Funcion, String Error)
    {
        System.out.println("validaconSecuenciasEx::" + Funcion + " : " + Error);
    }




}
