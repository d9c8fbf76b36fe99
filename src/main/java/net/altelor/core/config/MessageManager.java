package net.altelor.core.config;

import java.io.File;

import net.altelor.core.model.Punishment;
import net.altelor.core.util.TimeUtil;

/**
 * Mensajes del plugin, leídos de messages.yml. Los textos usan códigos de color con '&' y
 * marcadores {nombre}; "\n" separa líneas.
 */
public class MessageManager extends ConfigManager {

    public MessageManager(File dataFolder, ClassLoader classLoader) throws Exception {
        super(dataFolder, classLoader, "messages.yml");
    }

    /** The raw message; an unknown key gives the key itself, never null. */
    public String get(String key) {
        return getString(key, key);
    }

    /** The message with each {name} replaced by its value, given as name/value pairs. */
    public String format(String key, String... namesAndValues) {
        String text = get(key);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            text = text.replace("{" + namesAndValues[i] + "}", value != null ? value : "");
        }
        return text;
    }

    /** The message filled with the punishment's fields. {appeal-url} is left for the caller. */
    public String formatPunishment(String key, Punishment p) {
        return format(key,
                "id", String.valueOf(p.getId()),
                "player", p.getPlayerName() != null ? p.getPlayerName() : p.getIp(),
                "ip", p.getIp(),
                "operator", p.getOperator(),
                "reason", p.getReason(),
                "server", p.getServer(),
                "type", p.getType().name(),
                "date", TimeUtil.formatDate(p.getCreatedAt()),
                "duration", TimeUtil.formatDuration(p.getDuration()),
                "expires", TimeUtil.formatExpiry(p.getExpiresAt()));
    }
}
