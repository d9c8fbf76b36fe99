package net.altelor.core.importer;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.database.Database;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;
import net.altelor.core.model.Warning;
import net.altelor.core.util.IPUtil;

/** Stores the rows an importer has mapped, through the Database API, and counts them. */
final class ImportWriter {

    private static final Logger LOG = Logger.getLogger("AlteLor-Importer");

    private final Database db;
    private final ImportResult result;
    /** The key of every punishment already stored, see {@link #key}. */
    private final Set<String> stored = new HashSet<>();
    private final Map<PunishmentType, Integer> lastId = new EnumMap<>(PunishmentType.class);

    // A second import must not duplicate the first. Source ids cannot be kept (they clash with
    // AlteLor's own ids and with other sources), so a punishment is known by its type, target
    // (uuid, or ip for an IP sanction) and creation time: rows already stored under that key are
    // skipped, and new ones get ids above the highest of their table and go in through insert*Full,
    // which keeps their removal fields.
    ImportWriter(Database db, ImportResult result) throws Exception {
        this.db = db;
        this.result = result;
        remember(PunishmentType.BAN, db.getAllBans());
        remember(PunishmentType.MUTE, db.getAllMutes());
        remember(PunishmentType.KICK, db.getAllKicks());
        remember(PunishmentType.WARN, db.getAllWarnings());
    }

    private void remember(PunishmentType type, List<? extends Punishment> existing) {
        int max = 0;
        for (Punishment p : existing) {
            stored.add(key(p));
            max = Math.max(max, p.getId());
        }
        lastId.put(type, max);
    }

    private static String key(Punishment p) {
        return p.getType() + "|" + (p.getUUID() != null ? p.getUUID() : p.getIp()) + "|" + p.getCreatedAt();
    }

    /** A builder of that type with the next free id; the duration is ignored for kicks. */
    Punishment.Builder<?, ?> builder(PunishmentType type, long duration) {
        int id = lastId.merge(type, 1, Integer::sum);
        return switch (type) {
            case BAN  -> Ban.builder().duration(duration).id(id);
            case MUTE -> Mute.builder().duration(duration).id(id);
            case WARN -> Warning.builder().duration(duration).id(id);
            case KICK -> Kick.builder().id(id);
        };
    }

    void store(Punishment p) {
        if (!stored.add(key(p))) {
            result.addSkipped(1);
            return;
        }
        try {
            switch (p.getType()) {
                case BAN  -> { db.insertBanFull((Ban) p); result.addBans(1); }
                case MUTE -> { db.insertMuteFull((Mute) p); result.addMutes(1); }
                case KICK -> { db.insertKickFull((Kick) p); result.addKicks(1); }
                case WARN -> { db.insertWarningFull((Warning) p); result.addWarnings(1); }
            }
        } catch (Exception e) {
            result.addErrors(1);
            LOG.warning("[AlteLor-Import] " + p.getType() + " skip (" + key(p) + "): " + e.getMessage());
        }
    }

    /** A player AlteLor already knows is skipped, so older source data never replaces newer. */
    void player(FluxPlayer p) {
        try {
            if (db.getPlayer(p.getUUID()) != null) {
                result.addSkipped(1);
                return;
            }
            db.savePlayer(p);
            result.addPlayers(1);
        } catch (Exception e) {
            result.addErrors(1);
            LOG.warning("[AlteLor-Import] Player skip (" + p.getName() + "): " + e.getMessage());
        }
    }

    // ── Conversions shared by the importers ──────────────────────────────────

    /** A UUID with or without dashes, or null for anything else. */
    static UUID uuid(String s) {
        String hex = s == null ? "" : s.replace("-", "");
        if (!hex.matches("[0-9a-fA-F]{32}")) return null;
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
    }

    /** The address in AlteLor's stored form, or null when it is none. */
    static String ip(String s) {
        if (s == null || s.isEmpty()) return null;
        String ip = IPUtil.cleanIP(s);
        return IPUtil.isValidIP(ip) ? ip : null;
    }

    /** end - start, or -1 (permanent) when there is no end. */
    static long duration(long start, long end) {
        return end > 0 ? end - start : -1;
    }

    static String or(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }
}
