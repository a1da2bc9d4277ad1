package com.selbezo.GestionFicheros;

import com.selbezo.GestionFicheros.Importacion.transformaciones;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Utilidades.FicherosIntermedios;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.StringUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GestorFicheros implements IGestorFicheros
{
    // Variable MaxErrores, indica el numero máximo de errores que podremos tener antes de parar de analizar el fichero completo.
    private int MaxErrores = Integer.MAX_VALUE;

    // Gestores de los ficheros intermedios y estructuras para almacenar los errores y warnings.
    private FicherosIntermedios gestorFicherosIntermediosDatos = null;
    private FicherosIntermedios gestorFicherosIntermediosDatosAdicionales = null;
    private ArrayList ListadoErrores = new ArrayList();
    private ArrayList ListadoWarning = new ArrayList();

    // Contador
    private int ContadorErrores = 0;

    // En esta variable almacenaremos la ruta al fichero en disco donde almacenaremos los TNLPD.
    private String rutaFicheroDatosAuxiliares = "";

    // Ruta al jar.
    private String rutaJar="";

    // Nombre del fichero donde tenemos la traduccion que les tengo que aplicar.
    private String[] nombreFicheroTraducciones = null;

    // Almacenamos el nombre de la clase donde tenemos la logica para validar valida secuencias.
    private String nombreClaseValidacionesSecuencia="com.selbezo.GestionFicheros.Importacion.BOE.ValidacionSecuencias";

    // La clase donde tendremos todas las transformaciones.
    private String nombreClaseTransformaciones        = "com.selbezo.GestionFicheros.Importacion.transformaciones";

    // La clase de validaciones de secuencia por defecto.
    private String nombreClaseValidacionesSecuenciaPorDefecto = "com.selbezo.GestionFicheros.Importacion.BOE.ValidacionSecuencias";

    // La clase de transformaciones por defecto.
    private String nombreClaseTransformacionesPorDefecto      = "com.selbezo.GestionFicheros.Importacion.transformaciones";


    // De esta clase cargaremos todas las validaciones a llevar a cabo.
    private Object claseValidacionesSecuencia=null;

    // De esta clase cargaremos todas las transformaciones a llevar a cabo.
    private Object claseTransformaciones=null;

    // Esta variable guarda el gestor que debemos de utilizar para obtener las traducciones adecuadas.
    private Object gestorTraducciones=null;

    // Variables utilizadas por el proceso de las transformaciones.
    private String[] Listado=null;
    private String Valor       ="";
    private int IteradorTrans= 0;
    private String Coletilla   = "";

    // El lugar donde guardaremos todos los contadores.
    private HashMap listadoTotalesImportados=null;
    private HashMap listadoTotalesLeidos    =null;

    // Variable donde guardaremos la lista de listeners
    private ArrayList progressListenerList=null;

        // Variable que recibira un true cuando se solicite la cancelación del proceso.
    public boolean fueCancelado=false;

    // Variable donde almacenaremos el gestor principal.
    private GestorPrincipal gp=null;

    public GestorFicheros(GestorPrincipal gp)
    {
        this.gp=gp;
        this.fueCancelado               = false;
        this.listadoTotalesImportados = new HashMap();
        this.listadoTotalesLeidos     = new HashMap();

        this.progressListenerList=new ArrayList();

        this.gestorFicherosIntermediosDatos           = new FicherosIntermedios();
        this.gestorFicherosIntermediosDatosAdicionales= new FicherosIntermedios();
    }

    // Devolvemos el GestorPrincipal que ha creado este objeto.
    public GestorPrincipal getGestorPrincipal(){return this.gp;}

    // Devolvemos los ficheros de traducciones configurados.
    public InputStream[] getFicheroGestorTraducciones()
    {
        try
        {
            // Uses the names set earlier by setnombreFicheroTraducciones or
            // addnombreFicheroTraducciones; with none set, the error is logged and null returned.
            if (this.nombreFicheroTraducciones==null) throw new Exception("Desconozco el fichero a tratar");
            return this.getFicheroGestorTraducciones(this.nombreFicheroTraducciones);
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::setGestorTraducciones ").append(Ex.toString()).toString());
            return null;
        }
    }

    // Abrimos los ficheros de traducciones indicados y los guardamos como los ficheros actuales.
    public InputStream[] getFicheroGestorTraducciones(String[] NombreFicheroTraducciones)
    {
        InputStream[] Is=null;
        try
        {
            if (NombreFicheroTraducciones==null) throw new Exception("Desconozco el fichero a tratar");
            Is=new InputStream[NombreFicheroTraducciones.length];
            for (int I=0;I<NombreFicheroTraducciones.length;I++)
                Is[I]=FuncionesUtiles.getRecurso(NombreFicheroTraducciones[I],this.rutaJar);
            // The names are stored only after every stream was obtained; if any lookup throws, the
            // previous list is kept, the streams already opened are closed and null is returned.
            this.nombreFicheroTraducciones=NombreFicheroTraducciones;
            return Is;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::setGestorTraducciones ").append(Ex.toString()).toString());
            for (int I=0;Is!=null && I<Is.length;I++)
                try {if (Is[I]!=null) Is[I].close();}
                catch (Exception ExCierre) {GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::setGestorTraducciones ").append(ExCierre.toString()).toString());}
            return null;
        }
    }

    public Object getGestorTraducciones(){return gestorTraducciones;}
    public void   setGestorTraducciones(Object Gestor){gestorTraducciones=Gestor;}

    public void setMaxErrores(int MaxErrores){this.MaxErrores=MaxErrores;}
    public int  getMaxErrores(){return this.MaxErrores;}

    public void  setRutaJar(String RutaJar){this.rutaJar=RutaJar;}
    public String getRutaJar(){return this.rutaJar;}

    public void   setRutaDatosAdicionales(String RutaDatosAdicionales)
    {
        // A null path is ignored and the previous path, empty by default, is kept.
        if (RutaDatosAdicionales!=null) this.rutaFicheroDatosAuxiliares=RutaDatosAdicionales;
    }

    public String getRutaDatosAdicionales(){return this.rutaFicheroDatosAuxiliares;}

    public void setnombreFicheroTraducciones(String NombreFicheroTraducciones)
    {
        // Clearing first makes addnombreFicheroTraducciones create a fresh one-element array, so
        // this replaces the whole list.
        this.nombreFicheroTraducciones=null;
        this.addnombreFicheroTraducciones(NombreFicheroTraducciones);
    }

    public void addnombreFicheroTraducciones(String NombreFicheroTraducciones)
    {
        if (this.nombreFicheroTraducciones!=null)
        {
            // Grows the array by one, copying the existing names, so names accumulate in the order
            // added and duplicates are kept.
            String[] tmp=new String[this.nombreFicheroTraducciones.length+1];
            for (int I=0;I<tmp.length-1;I++) tmp[I]=this.nombreFicheroTraducciones[I];
            this.nombreFicheroTraducciones=tmp;
            tmp=null;
        }
        else this.nombreFicheroTraducciones=new String[1];
        this.nombreFicheroTraducciones[this.nombreFicheroTraducciones.length-1]=NombreFicheroTraducciones;
    }

    public String[] getnombreFicheroTraducciones(){return this.nombreFicheroTraducciones;}

    public void setnombreClaseValidacionesSecuencia(String NombreClaseValidacionesSecuencia)
    {
        // Dropping the cached instance forces getClaseValidacionesSecuencia to load the new class
        // on its next call.
        this.claseValidacionesSecuencia= null;
        this.nombreClaseValidacionesSecuencia= NombreClaseValidacionesSecuencia;
    }

    public String getnombreClaseValidacionesSecuencia(){return this.nombreClaseValidacionesSecuencia;}

    public void setnombreClaseTransformaciones(String NombreClaseTransformaciones)
    {
        // Dropping the cached instance forces getClaseTransformaciones to load the new class on
        // its next call.
        this.claseTransformaciones= null;
        this.nombreClaseTransformaciones= NombreClaseTransformaciones;
    }

    public String getnombreClaseTransformaciones(){return this.nombreClaseTransformaciones;}

    public Object getClaseTransformaciones()
    {
        try
        {
            // A null or empty class name disables transformations: null is returned without trying
            // to load anything.
            if (this.nombreClaseTransformaciones==null) return null;
            if (this.nombreClaseTransformaciones.length()==0) return null;
            if (this.claseTransformaciones==null) this.claseTransformaciones= FuncionesUtiles.getClase(this.nombreClaseTransformaciones,this.rutaJar);
            return this.claseTransformaciones;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::getClaseTransformaciones ").append(Ex.toString()).toString());
            return null;
        }
    }

    public Object getClaseValidacionesSecuencia()
    {
        try
        {
            // A null or empty class name disables sequence validations and returns null without
            // loading.
            if (this.nombreClaseValidacionesSecuencia ==null) return null;
            if (this.nombreClaseValidacionesSecuencia.length()==0) return null;
            if (this.claseValidacionesSecuencia ==null) this.claseValidacionesSecuencia = FuncionesUtiles.getClase(this.nombreClaseValidacionesSecuencia,this.rutaJar);
            return this.claseValidacionesSecuencia;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::getClaseValidacionesSecuencia ").append(Ex.toString()).toString());
            return null;
        }
    }

    // Cargamos el valor y la lista de transformaciones (separadas por ';') a aplicarle.
    // Devuelve falso si se ha producido un error
    public boolean transfCargaTransformaciones(String valor, String CadenaTransformaciones)
    {
        try
        {
            this.Coletilla   = "";
            this.IteradorTrans= 0;
            this.Coletilla   = "";
            this.Valor       = valor;
            // Transformation names are upper-cased before splitting on ';', so names are matched
            // case-insensitively by the transformations class.
            this.Listado     = StringUtility.split(CadenaTransformaciones.toUpperCase(),";");
            return true;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::transfCargaTransformaciones ").append(Ex.toString()).toString());
            return false;
        }
    }

    public void setValor(String valor)
    {
        this.Valor       = valor;
    }

    // Ejecutamos la siguiente transformacion si hay y la devolvemos
    public String transfDameSiguienteTransformacion()
    {
        try
        {
            this.Coletilla   = "";
            this.IteradorTrans++;
            // IteradorTrans starts at 0 and is incremented before use, so with "A;B" the calls
            // return A's result, then B's, then null once it passes Listado.length.
            if (this.IteradorTrans>this.Listado.length) return null;
            // The transformations class is loaded lazily on first use; if loading fails, null is
            // returned just as at the end of the list.
            if (this.claseTransformaciones==null)
                if (this.getClaseTransformaciones()==null) return null;

            String Tmp=((transformaciones)this.claseTransformaciones).ejecutarTransformacion(Valor,this.Listado[this.IteradorTrans-1]);
            // The transformation result is split at the first ':'. Example: "EUR:12.50" leaves
            // Coletilla "EUR" and returns "12.50". With no ':' indexOf gives -1, substring throws,
            // and null is returned with Coletilla left empty.
            int I=Tmp.indexOf(':');
            this.Coletilla=Tmp.substring(0,I);
            return Tmp.substring(I+1);
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::transfDameSiguienteTransformacion ").append(Ex.toString()).toString());
            return null;
        }
    }

    public String transfDameColetilla(){return this.Coletilla;}

    public void borraUltimoError()
    {
        // Each error takes two entries, a location then a message, so the last error is removed by
        // popping twice. The list must hold at least two entries or the first remove throws. The
        // counter is always decremented, even if the error was added without incrementing it.
        this.ListadoErrores.remove(this.ListadoErrores.size()-1);
        this.ListadoErrores.remove(this.ListadoErrores.size()-1);
        this.ContadorErrores--;
    }
    
    public void borraUltimoWarning()
    {
        // Warnings are stored as location/message pairs, so two removes drop one warning. The
        // decrement hits the shared error counter, which only matches if the warning was added
        // with IncrementarContador true.
        this.ListadoWarning.remove(this.ListadoWarning.size()-1);
        this.ListadoWarning.remove(this.ListadoWarning.size()-1);
        this.ContadorErrores--;
    }

    public void addError(String Localizacion,String Error, boolean IncrementarContador)
    {
        if (IncrementarContador) this.ContadorErrores++;
        // Each error is stored as two consecutive entries (location then message), so
        // getListaErrores() has even length and index 2k is the location of error k.
        this.ListadoErrores.add(Localizacion);
        this.ListadoErrores.add(Error);
    }

    public void addError(String Localizacion,String Error)
    {
        this.addError(Localizacion,Error, true);
    }

    public void addWarning(String Localizacion,String Warning, boolean IncrementarContador)
    {
        // Warnings count towards the same ContadorErrores as errors, so errCount() reports both
        // together when compared against MaxErrores.
        if (IncrementarContador) this.ContadorErrores++;
        this.ListadoWarning.add(Localizacion);
        this.ListadoWarning.add(Warning);
    }

    public void addWarning(String Localizacion,String Warning)
    {
        this.addWarning(Localizacion,Warning, true);
    }

    public int errCount(){return this.ContadorErrores;}

    public ArrayList getListaErrores(){return this.ListadoErrores;}

    public ArrayList getListaWarning(){return this.ListadoWarning;}

    public void errClear()
    {
        this.ContadorErrores=0;
        this.ListadoErrores.clear();
        this.ListadoWarning.clear();
    }

    // Devuelve un HashMap compuesto por dos HashMap:
    // HASHMAP(LEIDOS,XXXXXX) donde xxxxxx tiene como contenido
    //   HASHMAP(Nombre tabla, Integer Total)
    // HASHMAP(IMPORTADOS,XXXXXX) donde xxxxxx tiene como contenido
    //   HASHMAP(Nombre tabla, Integer Total)
    public HashMap getEstadisticasTotales()
    {
        HashMap Totales = new HashMap();
        // The returned map holds the live counter maps, not copies, so later increments show up in
        // it.
        Totales.put("IMPORTADOS", this.listadoTotalesImportados);
        Totales.put("LEIDOS", this.listadoTotalesLeidos);
        return Totales;
    }

    // Cuando vamos a empezar con un nuevo proceso y necesitamos borra los contenidos del mapa de importados.
    public boolean clearRegistrosImportados()
    {
        this.listadoTotalesImportados.clear();
        return true;
    }

    // Mediante esta función se incrementara el total de registros importados de la tabla.
    public boolean addRegistroImportado(String NombreTabla)
    {
        try
        {
            // Table names are upper-cased, so "Clientes" and "CLIENTES" share one counter. A null
            // name throws and false is returned.
            Object Obj= this.listadoTotalesImportados.get(NombreTabla.toUpperCase());
            int Cuenta=0;
            if (Obj!=null) Cuenta = ((Integer)Obj).intValue();
            Integer Con=new Integer(Cuenta+1);
            this.listadoTotalesImportados.put(NombreTabla.toUpperCase(),Con);
            Con=null;
            return true;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::addRegistroImportado : ").append(Ex.toString()).toString());
            return false;
        }
    }

    // Mediante esta función se incrementara el total de registros leidos de la tabla.
    public boolean addRegistroLeido(String NombreTabla)
    {
        try
        {
            // Same counting as addRegistroImportado: the first read of a table stores 1, later
            // reads add one. A null name makes this return false.
            Object Obj= this.listadoTotalesLeidos.get(NombreTabla.toUpperCase());
            int Cuenta=0;
            if (Obj!=null) Cuenta = ((Integer)Obj).intValue();
            Integer Con=new Integer(Cuenta+1);
            this.listadoTotalesLeidos.put(NombreTabla.toUpperCase(),Con);
            Con=null;
            return true;
        }
        catch (Exception Ex)
        {
            GestorLog.mostrarERROR(new StringBuffer("GestionFicheros::addRegistroLeido : ").append(Ex.toString()).toString());
            return false;
        }
    }

    /*******************************************************************
    * Metodo para la gestion de listener en la importacion.            *
    *******************************************************************/
    public void addProgressListener(IProgressListener pl)
    {
        this.progressListenerList.add(pl);
    }

    public void fireProgressEvent()
    {
        this.fireProgressEvent(1);
    }

    public void fireProgressEvent(int encada)
    {
        Iterator ite = this.progressListenerList.iterator();
        while (ite.hasNext())
        {
            ((IProgressListener)ite.next()).progressPerformed(encada);
        }
    }

    public void fireProgressEvent(int min, int max)
    {
        Iterator ite = this.progressListenerList.iterator();
        while (ite.hasNext())
        {
            // A single call with min different from max starts progress on every listener; equal
            // values signal the end instead.
            if (min!=max) ((IProgressListener)ite.next()).progressInit(min, max);
            else         ((IProgressListener)ite.next()).progressEnd(min, max);
        }
    }

    /*******************************************************************
    * Metodo para la gestion de los ficheros intermedios.              *
    *******************************************************************/
    // Devuelve la clase donde guardaremos los datos necesarios.
    public FicherosIntermedios getGestorFichIntermediosDatos()
    {
        return this.gestorFicherosIntermediosDatos;
    }

    // Devuelve la clase donde guardaremos los datos adicionales necesarios.
    public FicherosIntermedios getGestorFichIntermediosDatosAdicionales()
    {
        return this.gestorFicherosIntermediosDatosAdicionales;
    }

    // Eliminamos los ficheros en disco que se han creado.
    public boolean eliminarFicheroVirtual()
    {
        // Both intermediate stores are attempted only if the first deletion succeeds, because &&
        // short-circuits; true means both were removed.
        if (this.gestorFicherosIntermediosDatos.eliminarFicheroVirtual()&&
            this.gestorFicherosIntermediosDatosAdicionales.eliminarFicheroVirtual()) return true;
        return false;
    }
    
    // Este método indica que se ha de cancelar el proceso que se estuviera ejecutando.
    
    public void cancelar(){this.fueCancelado=true;}
    
    public void clearTotales()
    {
        this.listadoTotalesImportados.clear();
        this.listadoTotalesLeidos    .clear();
    }

    /**
     * Obtener la hash map con los totales leidos.
     * 
     * @return the hash map with the totales leidos key= the table;
     * keyvalue=number of readed reg
     */
    public HashMap gettotalesLeidos() {
        return listadoTotalesLeidos;
    }
}
