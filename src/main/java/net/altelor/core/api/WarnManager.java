/*
 * Creates, removes and queries player warnings, and escalates to an automatic ban, mute or kick
 * when the active warning count reaches a configured threshold. A new warning goes through an
 * optional cancellable event and is stored to obtain its id. It is then reported to the optional
 * webhook manager, after which the active count is checked against the thresholds. Both optional
 * collaborators can be wired after construction and are skipped while null. Every database failure
 * is caught and logged; methods then return null, false, zero or an empty list.
 */
package net.altelor.core.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.database.Database;
import net.altelor.core.model.Warning;
import net.altelor.core.util.TimeUtil;
import net.altelor.core.webhook.WebhookEvent;
import net.altelor.core.webhook.WebhookManager;

/**
 * Gestiona advertencias (warnings).
 * Incluye el sistema de auto-punish: cuando se alcanza cierto número de warnings sin remover,
 * aplica automáticamente un ban, mute o kick según la configuración.
 */
public class WarnManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database db;
    private final ConfigManager config;
    private final MessageManager messages;
    /**
     * Not final, so setWebhookManager can replace it later. A null value disables webhook events.
     */
    private WebhookManager webhooks;
    /**
     * Stays null until setEventDispatcher is called; while null, warnings cannot be cancelled.
     */
    private EventDispatcher eventDispatcher;
    private final BanManager banManager;
    private final MuteManager muteManager;
    private final KickManager kickManager;

    public WarnManager(Database db, ConfigManager config, MessageManager messages,
                       WebhookManager webhooks, BanManager banManager,
                       MuteManager muteManager, KickManager kickManager) {
        this.db = db;
        this.config = config;
        this.messages = messages;
        this.webhooks = webhooks;
        this.banManager = banManager;
        this.muteManager = muteManager;
        this.kickManager = kickManager;
    }

    /**
     * Wires the webhook manager after construction.
     */
    public void setWebhookManager(WebhookManager webhooks) {
        this.webhooks = webhooks;
    }

    /** Wires the event dispatcher for cancellable core events. */
    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.eventDispatcher = dispatcher;
    }

    // ─── Warn ─────────────────────────────────────────────────────────────────

    /** Advierte a un jugador y ejecuta el auto-punish si corresponde. */
    public Warning warn(UUID target, String targetName, String targetIP,
                        String reason, String operator, UUID operatorUUID,
                        String server, long duration, boolean silent) {
        try {
            Warning proto = Warning.builder()
                    .uuid(target).playerName(targetName).ip(targetIP)
                    .reason(reason).operator(operator).operatorUUID(operatorUUID)
                    .server(server).duration(duration).silent(silent)
                    .build();

            // ── Cancellable WarnEvent ────────────────────────────────────
            if (eventDispatcher != null && eventDispatcher.fireWarn(proto)) return null;

            // Reached only when no dispatcher is set or fireWarn returned false. A true result
            // means the warning was cancelled, and warn returns null without storing anything.
            int id = db.insertWarning(proto);

            // Rebuilt to carry the generated id. It copies createdAt from the prototype so the
            // returned warning keeps the timestamp that was stored.
            Warning warning = Warning.builder()
                    .id(id).uuid(target).playerName(targetName).ip(targetIP)
                    .reason(reason).operator(operator).operatorUUID(operatorUUID)
                    .server(server).duration(duration).silent(silent)
                    .createdAt(proto.getCreatedAt())
                    .build();

            if (webhooks != null) webhooks.fire(WebhookEvent.WARN, warning);

            // Verificar auto-punish
            int count = db.countActiveWarnings(target);
            // The count is taken after the insert, so it includes the new warning. For example, a
            // player with two active warnings is checked with count 3.
            checkAutoPunish(target, targetName, targetIP, server, count);

            return warning;

        } catch (Exception e) {
            // This also catches failures from webhooks and auto-punish. In those cases warn
            // returns null even though the warning is already stored.
            LOG.severe("[AlteLor] DB error warning " + targetName + ": " + e.getMessage());
            return null;
        }
    }

    // ─── Remove ───────────────────────────────────────────────────────────────

    /** Elimina un warning activo. */
    public boolean removeWarning(int id, String removedBy, UUID removedByUUID) {
        try {
            // The boolean comes straight from the database. Any exception is reported as false.
            return db.removeWarning(id, removedBy, removedByUUID);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error removing warning #" + id + ": " + e.getMessage());
            return false;
        }
    }

    // ─── Queries ──────────────────────────────────────────────────────────────

    public List<Warning> getActiveWarnings(UUID uuid) {
        try {
            List<Warning> result = db.getActiveWarnings(uuid);
            // A null result from the database is turned into an empty list, so callers can iterate
            // without checking.
            return result != null ? result : Collections.emptyList();
        } catch (Exception e) { LOG.severe("[AlteLor] DB error: " + e.getMessage()); return Collections.emptyList(); }
    }

    public List<Warning> getWarningHistory(UUID uuid) {
        try { return db.getWarningHistory(uuid); }
        catch (Exception e) { LOG.severe("[AlteLor] DB error: " + e.getMessage()); return Collections.emptyList(); }
    }

    public int countActiveWarnings(UUID uuid) {
        try { return db.countActiveWarnings(uuid); }
        catch (Exception e) { LOG.severe("[AlteLor] DB error: " + e.getMessage()); return 0; }
    }

    // ─── Auto-punish ──────────────────────────────────────────────────────────

    /**
     * Verifica los thresholds de auto-punish y aplica el castigo correspondiente.
     * La lista se lee de la sección "warnings.auto-punish" de la configuración.
     */
    private void checkAutoPunish(UUID target, String name, String ip, String server, int warnCount) {
        // Each entry is expected to be a map with keys count, action, duration and reason. For
        // example: count 3, action mute, duration 1h.
        List<Object> thresholds = config.getList("warnings.auto-punish");
        if (thresholds.isEmpty()) return;

        for (Object entry : thresholds) {
            // Entries that are not maps are skipped silently.
            if (!(entry instanceof Map)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> threshold = (Map<String, Object>) entry;

            int count;
            
            try {
                // A missing count counts as 0. A count that is not a number is logged, and that
                // entry is skipped.
                count = threshold.containsKey("count") ? Integer.parseInt(threshold.get("count").toString()) : 0;
            } catch (NumberFormatException e) {
                LOG.warning("[AlteLor] Invalid auto-punish count value: " + threshold.get("count"));
                continue;
            }

            // Matching needs the exact count. With thresholds at 3 and 5, a fourth warning
            // triggers nothing, and a sixth does not reapply the 5 rule.
            if (warnCount != count) continue;

            // Action defaults to kick and is lowercased, so "BAN" behaves like "ban".
            String action = threshold.getOrDefault("action", "kick").toString().toLowerCase();
            String durStr = threshold.containsKey("duration")
                    ? threshold.get("duration").toString() : "perm";
            // With no duration, the string "perm" is passed to TimeUtil.parse.
            long duration = TimeUtil.parse(durStr);
            // Any {count} in the reason is replaced by the threshold count. For example, "Reached
            // {count} warnings" becomes "Reached 3 warnings".
            String reason = threshold.getOrDefault("reason", "Accumulated warnings")
                    .toString().replace("{count}", String.valueOf(count));

            switch (action) {
                case "ban":
                    // Automatic punishments use the operator "AlteLor[Auto]" with a null operator
                    // UUID and pass "auto-warn".
                    banManager.ban(target, name, ip, reason, "AlteLor[Auto]", null,
                            server, duration, false, "auto-warn");
                    break;
                case "mute":
                    muteManager.mute(target, name, ip, reason, "AlteLor[Auto]", null,
                            server, duration, false, "auto-warn");
                    break;
                case "kick":
                    // Kicks have no duration, so the parsed duration is not used for this action.
                    kickManager.kick(target, name, ip, reason, "AlteLor[Auto]", null,
                            server, false, "auto-warn");
                    break;
                default:
                    LOG.warning("[AlteLor] Unknown auto-punish action: " + action);
                    break;
            }
            // The loop stops at the first entry whose count matches, even when its action was
            // unknown. Later entries with the same count never run.
            break; // Solo aplicar el primer threshold coincidente
        }
    }

}
