/*
 * Holds a field's data type and initial value. Both are set in the constructor and only read
 * afterwards.
 */
package com.selbezo.Configuracion;

/**
 * Entrada (campo) de la configuracion del motor.
 */
public class RegEntrada
{
    private String tipoDato = "";
    private String valorInicial = "";

    public RegEntrada(String TipoDato, String ValorInicial)
    {
        this.tipoDato = TipoDato;
        this.valorInicial = ValorInicial;
    }

    public String getTipoDato(){return this.tipoDato;}

    public String getValorInicial(){return this.valorInicial;}
}
