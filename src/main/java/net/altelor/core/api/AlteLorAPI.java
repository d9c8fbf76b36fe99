package net.altelor.core.api;

/**
 * API pública de AlteLor, registrada como servicio en las plataformas Bukkit.
 */
public class AlteLorAPI {
}
