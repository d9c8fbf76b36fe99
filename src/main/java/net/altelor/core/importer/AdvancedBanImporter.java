/*
 * Runs two passes. The first collects the keys of the rows in Punishments. The second walks
 * PunishmentHistory, maps each row through ImportWriter, and marks as lifted any ban, mute or
 * warning that is no longer in force but had not ended. Players are assembled from the punishment
 * rows themselves, one per UUID, and stored after every punishment.
 */
package net.altelor.core.importer;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;

/**
 * AdvancedBan: PunishmentHistory holds every punishment given, Punishments those still in force.
 * The uuid column holds the UUID without dashes, or the address for IP punishments; times are
 * milliseconds, end -1 when permanent. It keeps no player table and no removal data.
 */
public class AdvancedBanImporter extends AbstractJdbcImporter {

    @Override public String getSourceName() { return "AdvancedBan"; }
    @Override protected String configKey() { return "advancedban"; }

    @Override
    protected ImportResult doImport() throws Exception {
        ImportResult result = new ImportResult();
        ImportWriter out = new ImportWriter(db(), result);

        // Holds the uuid|type|start keys of punishments still in force; it is compared against
        // each history row.
        Set<String> inForce = new HashSet<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM Punishments")) {
            while (rs.next()) inForce.add(key(rs));
        }

        Map<UUID, FluxPlayer> players = new LinkedHashMap<>();
        // Read once, so every row is compared with the same instant, and every lifted row gets
        // that instant as its removal time.
        long now = System.currentTimeMillis();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM PunishmentHistory")) {
            while (rs.next()) {
                // BAN, TEMP_BAN, IP_BAN, TEMP_IP_BAN, MUTE, TEMP_MUTE, WARNING, TEMP_WARNING, KICK;
                // NOTE has no counterpart.
                String kind = getString(rs, "punishmentType");
                // Suffix matching covers both the temporary and IP variants; for example
                // TEMP_IP_BAN ends in BAN. NOTE and any other kind give null and are skipped
                // below.
                PunishmentType type = kind.endsWith("BAN") ? PunishmentType.BAN
                        : kind.endsWith("MUTE") ? PunishmentType.MUTE
                        : kind.endsWith("WARNING") ? PunishmentType.WARN
                        : kind.equals("KICK") ? PunishmentType.KICK : null;
                // For IP_BAN and TEMP_IP_BAN, the uuid column holds the address, so only ip is
                // set.
                boolean ipBan = kind.contains("IP_");
                UUID uuid = ipBan ? null : ImportWriter.uuid(getString(rs, "uuid"));
                String ip = ipBan ? ImportWriter.ip(getString(rs, "uuid")) : null;
                // Skipped when the kind is unmapped or the target cannot be parsed, e.g. a
                // malformed UUID on a player ban.
                if (type == null || (ipBan ? ip == null : uuid == null)) {
                    result.addSkipped(1);
                    continue;
                }
                long start = getLong(rs, "start", 0);
                // Both -1 and 0 make duration() give -1 (permanent). Otherwise, for example, start
                // 1000 and end 61000 give 60000.
                long end = getLong(rs, "end", -1);
                String name = getString(rs, "name");
                Punishment p = out.builder(type, ImportWriter.duration(start, end))
                        .uuid(uuid)
                        .playerName(ipBan ? null : name)
                        .ip(ip)
                        .reason(getString(rs, "reason"))
                        .operator(ImportWriter.or(getString(rs, "operator"), "Console"))
                        .server(getSourceName())
                        .createdAt(start)
                        .build();
                // Gone from Punishments before its end: it was lifted, when and by whom unknown.
                if (type != PunishmentType.KICK && !inForce.contains(key(rs)) && (end <= 0 || end > now)) {
                    // An ended temporary punishment absent from Punishments only expired, so it is
                    // not marked. The removal time is the import instant because the real one is
                    // unknown.
                    p.setRemovedBy("Unknown", null, null, now);
                }
                out.store(p);
                if (uuid != null) {
                    // Keeps the name from the row with the latest start, with ties going to the
                    // row read later, plus the earliest start as first seen. For example, rows at
                    // 100 "a" and 200 "b" give name b, last seen 200 and first seen 100.
                    players.merge(uuid, new FluxPlayer(uuid, name, null, start, start), (a, b) -> {
                        FluxPlayer last = b.getLastSeen() >= a.getLastSeen() ? b : a;
                        return new FluxPlayer(uuid, last.getName(), null, last.getLastSeen(),
                                Math.min(a.getFirstSeen(), b.getFirstSeen()));
                    });
                }
            }
        }
        // ImportWriter.player skips UUIDs AlteLor already knows.
        for (FluxPlayer p : players.values()) out.player(p);
        return result;
    }

    /**
     * The same triple is built from both tables, so a history row matches its in-force row. The
     * start defaults to 0 when absent.
     */
    private String key(ResultSet rs) {
        return getString(rs, "uuid") + "|" + getString(rs, "punishmentType") + "|" + getLong(rs, "start", 0);
    }
}
