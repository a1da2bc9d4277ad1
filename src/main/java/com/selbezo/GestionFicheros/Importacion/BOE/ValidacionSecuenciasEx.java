package com.selbezo.GestionFicheros.Importacion.BOE;

public class ValidacionSecuenciasEx extends ValidacionSecuencias {

    /**
     * Overrides the base check: the base class loops call it for every rule, and the extra check
     * runs after the base one passes.
     */
    protected boolean comprobarValidacion(String TipoRegistro, int I, boolean ResetTablas, int NumLineaFichero,int NumLineaSinSaltos)
    {
        try
        {

            if (super.comprobarValidacion(TipoRegistro,I,ResetTablas,NumLineaFichero,NumLineaSinSaltos) == false) return(false);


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
