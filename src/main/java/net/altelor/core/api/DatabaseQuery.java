package net.altelor.core.api;

import java.util.logging.Logger;

/**
 * Una consulta a la base de datos desde un manager: los errores se registran y se devuelve el
 * valor por defecto, nunca llegan al comando.
 */
@FunctionalInterface
interface DatabaseQuery<T> {

    T run() throws Exception;

    static <T> T orElse(T fallback, DatabaseQuery<T> query) {
        try {
            return query.run();
        } catch (Exception e) {
            Logger.getLogger("AlteLor").severe("[AlteLor] DB error: " + e.getMessage());
            return fallback;
        }
    }
}
