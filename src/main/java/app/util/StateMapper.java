/*
 * Names the numeric state and event codes for log lines, where a code is an enum ordinal plus one
 * and 0 means no value. All three tables are indexed through name at code - 1, and ordinal does
 * the same subtraction for callers that hold a code.
 */
package app.util;

/**
 * Helpers for the state and event codes, which are enum ordinals + 1 (0 means none), and their
 * names for log lines.
 */
public final class StateMapper {
    /**
     * The entry at index i names code i + 1, so inserting or reordering entries shifts every
     * lookup.
     */
    private static final String[] EVENT_NAMES = {
            "PROG_CONECTANDO", "PROG_CONECTADO", "PROG_DESCONECTANDO", "PROG_ERROR",
            "PROG_DESCONECTADO", "EQ_CONECTANDO", "EQ_IDENTIFICANDO", "EQ_CONECTADO",
            "EQ_DESCONECTANDO", "EQ_DESCONECTADO", "EQ_NO_COINCIDE", "EQ_ERROR", "TIMEOUT"};

    private static final String[] USB_STATE_NAMES = {
            "RESET", "ESPERA_VERSION", "ESPERA_CONEXION_EQUIPO", "ESPERA_IDENTIFICACION",
            "IDENTIFICAR", "REPOSO", "LECTURA", "ESCRITURA", "EQUIPO_PERDIDO", "DESCONECTANDO",
            "DETENIENDO"};

    private static final String[] WIFI_STATE_NAMES = {
            "ESPERA_RED", "ESPERA_CONTINUAR", "CONECTAR_TCP", "ESPERA_TCP", "ESPERA_SALUDO",
            "IDENTIFICACION", "REPOSO", "BIDI", "LECTURA", "ESCRITURA", "DESCONECTANDO"};

    private StateMapper() {
    }

    /** The ordinal a code stands for (code - 1). */
    public static int ordinal(int v) {
        // ordinal(0) gives -1, the value for "no code".
        return v - 1;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** Name of a connection event code (1-13). */
    public static String eventName(int code) {
        return name(EVENT_NAMES, code);
    }

    /** Name of a USB protocol state (1-11). */
    public static String usbStateName(int s) {
        return name(USB_STATE_NAMES, s);
    }

    /** Name of a Wi-Fi protocol state (1-11). */
    public static String wifiStateName(int s) {
        return name(WIFI_STATE_NAMES, s);
    }

    // A code outside the table (0 = none) gives "null", as the name of a null enum value.
    private static String name(String[] names, int code) {
        // Example: eventName(13) gives "TIMEOUT", while eventName(0) and eventName(14) give
        // "null".
        return code >= 1 && code <= names.length ? names[code - 1] : "null";
    }
}
