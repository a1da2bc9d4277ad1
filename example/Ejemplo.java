/*
 * Runs a BOE data file through a chain of validation passes against an in-memory engine, then
 * prints the records the engine holds. The engine is built and committed first, with one root
 * DECLARACION record. Every pass shares the same GestorFicheros, and mostrar prints that manager's
 * error and warning lists after each one. The process exits with 1 if any pass reported failure.
 */
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.Importacion.BOE.ReglasValidacion;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionCaracteres;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionEstructura;
import com.selbezo.GestionFicheros.Importacion.BOE.ValidacionPrevia;
import com.selbezo.GestionFicheros.Importacion.ReglasRegistro;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.Motor.MotorEnMemoria;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;

import java.util.ArrayList;

/**
 * Ejemplo: la parte del llamador (el motor) sobre el motor de sustitucion de stubs/.
 * Uso: java -cp target/classes example/Ejemplo.java DISEÑO.xml DATOS.txt
 */
public class Ejemplo
{
    /**
     * Written only through the conjunction in mostrar, so once false it stays false.
     */
    private static boolean Correcto = true;

    // Muestra el resultado de una pasada con sus errores y avisos, por linea.
    private static void mostrar(String Pasada, boolean Resultado, GestorFicheros Gf)
    {
        // One failed pass is enough to make the final exit status 1.
        Correcto = Correcto && Resultado;
        System.out.println(Pasada + ": " + (Resultado ? "correcto" : "con errores"));
        mostrarLista("  error", Gf.getListaErrores());
        mostrarLista("  aviso", Gf.getListaWarning());
    }

    // Las listas guardan parejas linea, mensaje; las parejas vacias solo separan errores.
    private static void mostrarLista(String Tipo, ArrayList Lista)
    {
        // The step is 2 because the list alternates line and message. For example,
        // ["1","Primero","",""] prints "error en linea 1: Primero" and skips the empty pair.
        for (int I = 0; I < Lista.size(); I += 2)
        {
            // A pair with an empty message is only a separator, so it prints nothing.
            if (Lista.get(I + 1).toString().length() > 0)
                System.out.println(Tipo + " en linea " + Lista.get(I) + ": " + Lista.get(I + 1));
        }
    }

    public static void main(String[] Args)
    {
        GestorPrincipal Gp = new GestorPrincipal();
        // The engine and the GestorFicheros created below share the same GestorPrincipal.
        MotorEnMemoria Motor = new MotorEnMemoria(Gp);
        // The second argument names the parent table, null for the root, so the three tables form
        // the chain DECLARACION, DECLARANTE, PERCEPTOR.
        Motor.declararTabla("DECLARACION", null);
        Motor.declararTabla("DECLARANTE", "DECLARACION");
        Motor.declararTabla("PERCEPTOR", "DECLARANTE");
        // Each field gets a type and an initial value; only IMPORTE is a Doble, starting at "0".
        Motor.declararCampo("DECLARANTE", "NIF", "Cadena", "");
        Motor.declararCampo("DECLARANTE", "NOMBRE", "Cadena", "");
        Motor.declararCampo("PERCEPTOR", "NIFPERCEPTOR", "Cadena", "");
        Motor.declararCampo("PERCEPTOR", "NOMBREPERCEPTOR", "Cadena", "");
        Motor.declararCampo("PERCEPTOR", "IMPORTE", "Doble", "0");
        Motor.declararRegla(TipoValidacionReglas.DispararReglasRegistro, "R_IMPORTE", "IMPORTE", "!0.0", "Importe a cero");
        // The single root DECLARACION record is added and committed before any pass reads the data
        // file.
        Motor.añadirRegistro("DECLARACION");
        Motor.commitDataBase();

        GestorFicheros Gf = new GestorFicheros(Gp);
        // Args[0] is the design file and Args[1] is the data file; both are required.
        Gf.setnombreFicheroTraducciones(Args[0]);
        String Datos = Args[1];

        mostrar("ValidacionPrevia", new ValidacionPrevia(Gf).validaPreviaFichero(Datos), Gf);
        mostrar("ValidacionCaracteres", new ValidacionCaracteres(Gf).validaCaracteres(Datos), Gf);
        ValidacionEstructura Estructura = new ValidacionEstructura(Gf);
        mostrar("ValidacionEstructura", Estructura.validaEstructura(Datos), Gf);
        mostrar("ReglasValidacion", new ReglasValidacion(Gf, Motor).reglasDeValidacion(Datos), Gf);
        mostrar("ReglasRegistro", new ReglasRegistro(Gf, Motor).validar(null), Gf);

        System.out.println("Registros en el motor:");
        String[] Tablas = {"DECLARANTE", "PERCEPTOR"};
        for (int T = 0; T < Tablas.length; T++)
        {
            // The loop is driven by recordCount, so it runs once per record; moveFirst and
            // moveNext only supply each record's id.
            long Id = Motor.moveFirst(Tablas[T]);
            for (long I = Motor.recordCount(Tablas[T]); I > 0; I--)
            {
                System.out.println("  " + Tablas[T] + " " + Id + " " + Motor.obtenerRegistroDatosTabla(Tablas[T]));
                Id = Motor.moveNext(Tablas[T]);
            }
        }
        System.out.println("Totales: " + Gf.getEstadisticasTotales());
        System.out.println("Temporales eliminados: " + Estructura.eliminaFicherosTemporales());
        // The exit status is 0 only if every pass succeeded.
        System.exit(Correcto ? 0 : 1);
    }
}
