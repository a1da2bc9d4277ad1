package com.selbezo.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.NodoArbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * SUSTITUTO, NO ES EL MOTOR REAL: sustituye en memoria al motor de reglas, a su origen de datos
 * y a su configuracion, para que las pasadas de la libreria se puedan ejecutar en las pruebas y
 * en el ejemplo. El llamador declara las tablas, los campos y las reglas; los registros viven en
 * memoria. Una regla solo compara un campo con un valor ("=valor" o "!valor").
 */
public class MotorEnMemoria implements IMotorGestionFicheros, IOrigenDatos, IGestorConfiguracion, IPuenteOperacionesConDatos
{
    private GestorPrincipal gestorPrincipal = null;
    private NodoArbol arbolDatos = null;
    // TABLA -> ArrayList de registros (HashMap campo -> valor)
    private HashMap registros = new HashMap();
    // TABLA -> ArrayList de ids (Long), en el mismo orden que los registros
    private HashMap ids = new HashMap();
    // TABLA -> Integer: posicion del registro actual
    private HashMap actual = new HashMap();
    // TABLA -> Integer: registros ya confirmados con commitDataBase
    private HashMap confirmados = new HashMap();
    // CAMPO -> RegEntrada y CAMPO -> TABLA
    private HashMap entradas = new HashMap();
    private HashMap tablaDelCampo = new HashMap();
    // Cada regla: {Integer tipo, partida, campo, condicion, mensaje}
    private ArrayList reglas = new ArrayList();
    private ArrayList errores = new ArrayList();
    private long ultimoId = 0;

    private int tipoReglaBusqueda = TipoValidacionReglas.DispararLasReglasValidacionYOperacion;
    private int usarCacheSinEscribirOD = 0;
    private int differedWrite = 0;
    private boolean cacheHabilitada = false;
    private String discriminante = "";
    private ArrayList flushCacheExcept = null;

    public MotorEnMemoria(GestorPrincipal Gp)
    {
        gestorPrincipal = Gp;
        Gp.setClass("ClaseOrigenDatos", this);
        Gp.setClass("ClaseGestorConfiguracion", this);
        Gp.setClass("ClasePuenteOperacionesConDatos", this);
    }

    // La tabla raiz (Padre null) guarda el unico registro de la declaracion; las demas cuelgan de ella.
    public void declararTabla(String Nombre, String Padre)
    {
        if (Padre == null) arbolDatos = new NodoArbol(Nombre.toUpperCase(), null);
        else new NodoArbol(Nombre.toUpperCase(), Padre.equalsIgnoreCase(arbolDatos.getNombreNodo()) ? arbolDatos : arbolDatos.buscaHijo(Padre));
        registros.put(Nombre.toUpperCase(), new ArrayList());
        ids.put(Nombre.toUpperCase(), new ArrayList());
        actual.put(Nombre.toUpperCase(), new Integer(-1));
        confirmados.put(Nombre.toUpperCase(), new Integer(0));
    }

    // TipoDato: Cadena, Entero, Doble o Logico.
    public void declararCampo(String Tabla, String Campo, String TipoDato, String ValorInicial)
    {
        entradas.put(Campo.toUpperCase(), new RegEntrada(TipoDato, ValorInicial));
        tablaDelCampo.put(Campo.toUpperCase(), Tabla.toUpperCase());
    }

    // Tipo: una constante de TipoValidacionReglas; Condicion: "=valor" o "!valor".
    public void declararRegla(int Tipo, String Partida, String Campo, String Condicion, String Mensaje)
    {
        reglas.add(new Object[] {new Integer(Tipo), Partida, Campo.toUpperCase(), Condicion, Mensaje});
    }

    private HashMap registroActual(String Tabla)
    {
        int Pos = ((Integer) actual.get(Tabla.toUpperCase())).intValue();
        if (Pos < 0) return null;
        return (HashMap) ((ArrayList) registros.get(Tabla.toUpperCase())).get(Pos);
    }

    private long moverA(String Tabla, int Pos)
    {
        ArrayList Ids = (ArrayList) ids.get(Tabla.toUpperCase());
        if (Ids.size() == 0) return 0;
        if (Pos >= Ids.size()) Pos = Ids.size() - 1;
        actual.put(Tabla.toUpperCase(), new Integer(Pos));
        return ((Long) Ids.get(Pos)).longValue();
    }

    // Pasa las reglas del tipo y la partida indicados (todas las de ese campo si Partida es null)
    // con el valor dado o, sin valor, con el del registro actual.
    private boolean pasarReglas(int Tipo, String Partida, String Campo, String Valor)
    {
        errores = new ArrayList();
        for (int I = 0; I < reglas.size(); I++)
        {
            Object[] Regla = (Object[]) reglas.get(I);
            if (((Integer) Regla[0]).intValue() != Tipo) continue;
            if ((Partida != null) && !Partida.equalsIgnoreCase(Regla[1].toString())) continue;
            if ((Campo != null) && !Campo.equalsIgnoreCase(Regla[2].toString())) continue;
            String Dato = (Valor != null) ? Valor : obtenerPartida(Regla[2].toString()).toString();
            String Condicion = Regla[3].toString();
            boolean Igual = Dato.equals(Condicion.substring(1));
            if (Condicion.startsWith("=") != Igual)
            {
                errores.add(Regla[4]);
                errores.add(Regla[1]);
            }
        }
        return errores.size() == 0;
    }

    public NodoArbol getArbolDatos(){return arbolDatos;}

    public long recordCount(String Tabla){return ((ArrayList) registros.get(Tabla.toUpperCase())).size();}

    public long moveFirst(String Tabla){return moverA(Tabla, 0);}

    public long moveNext(String Tabla){return moverA(Tabla, ((Integer) actual.get(Tabla.toUpperCase())).intValue() + 1);}

    public void chequear(String Partida){pasarReglas(tipoReglaBusqueda, Partida, null, null);}

    public void chequear(String Partida, boolean Todas){chequear(Partida);}

    public ArrayList getListaErroresEnReglas(){return new ArrayList(errores);}

    public int getTipoReglaBusqueda(){return tipoReglaBusqueda;}

    public void setTipoReglaBusqueda(int Tipo){tipoReglaBusqueda = Tipo;}

    public int getUsarCacheSinEscribirOD(){return usarCacheSinEscribirOD;}

    public void setUsarCacheSinEscribirOD(int Estado){usarCacheSinEscribirOD = Estado;}

    public String getDiscriminante(){return discriminante;}

    public void setDiscriminante(String Discriminante){discriminante = Discriminante;}

    public void setflushCacheExcept(ArrayList Tablas){flushCacheExcept = Tablas;}

    public boolean flush(String Tabla){return true;}

    public void commitDataBase()
    {
        Iterator Ite = registros.keySet().iterator();
        while (Ite.hasNext())
        {
            String Tabla = Ite.next().toString();
            confirmados.put(Tabla, new Integer(((ArrayList) registros.get(Tabla)).size()));
        }
    }

    // Guarda el valor solo si pasan las reglas de validacion de ese campo.
    public boolean partidaModificada(String Campo, String Valor)
    {
        if (!pasarReglas(TipoValidacionReglas.DispararLasReglasValidacionYOperacion, null, Campo, Valor)) return false;
        establecerPartida(Campo, Valor);
        return true;
    }

    public GestorPrincipal getGestorPrincipal(){return gestorPrincipal;}

    public long añadirRegistro(String Tabla)
    {
        ((ArrayList) registros.get(Tabla.toUpperCase())).add(new HashMap());
        ((ArrayList) ids.get(Tabla.toUpperCase())).add(new Long(++ultimoId));
        return moverA(Tabla, Integer.MAX_VALUE);
    }

    public HashMap obtenerRegistroDatosTabla(String Tabla){return registroActual(Tabla);}

    public Object obtenerPartida(String Campo)
    {
        HashMap Registro = registroActual(tablaDelCampo.get(Campo.toUpperCase()).toString());
        if ((Registro != null) && Registro.containsKey(Campo.toUpperCase())) return Registro.get(Campo.toUpperCase());
        return ((RegEntrada) entradas.get(Campo.toUpperCase())).getValorInicial();
    }

    // Deshace los registros añadidos desde el ultimo commitDataBase.
    public void rollBack(boolean Todo)
    {
        Iterator Ite = registros.keySet().iterator();
        while (Ite.hasNext())
        {
            String Tabla = Ite.next().toString();
            int Confirmados = ((Integer) confirmados.get(Tabla)).intValue();
            ArrayList Registros = (ArrayList) registros.get(Tabla);
            ArrayList Ids = (ArrayList) ids.get(Tabla);
            while (Registros.size() > Confirmados)
            {
                Registros.remove(Registros.size() - 1);
                Ids.remove(Ids.size() - 1);
            }
            actual.put(Tabla, new Integer(Confirmados - 1));
        }
    }

    public boolean getcacheOrigenDatosHabilitada(){return cacheHabilitada;}

    public void setcacheOrigenDatosHabilitada(boolean Habilitada){cacheHabilitada = Habilitada;}

    public int getDifferedWrite(){return differedWrite;}

    public void setDifferedWrite(int DifferedWrite){differedWrite = DifferedWrite;}

    public RegEntrada getEntrada(String Campo){return (RegEntrada) entradas.get(Campo.toUpperCase());}

    public RegTabla getTabla(String Tabla)
    {
        if (!registros.containsKey(Tabla.toUpperCase())) return null;
        return new RegTabla("");
    }

    public void establecerPartida(String Campo, String Valor)
    {
        registroActual(tablaDelCampo.get(Campo.toUpperCase()).toString()).put(Campo.toUpperCase(), Valor);
    }
}
