/*
 * Makes a first pass over litebans_history in date order and builds one player per UUID. Those
 * players are stored before any punishment, then the four punishment tables are read through read,
 * which takes player names from the same map. Rows that are no longer active get removal data,
 * with a fallback time when LiteBans kept no removal date.
 */
package net.altelor.core.importer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;

/**
 * LiteBans: players from litebans_history (one row per login), punishments from litebans_bans,
 * _mutes, _warnings and _kicks. Times are milliseconds; removal dates are timestamps.
 */
public class LiteBansImporter extends AbstractJdbcImporter {

    @Override public String getSourceName() { return "LiteBans"; }
    @Override protected String configKey() { return "litebans"; }

    @Override
    protected ImportResult doImport() throws Exception {
        ImportResult result = new ImportResult();
        ImportWriter out = new ImportWriter(db(), result);

        // Oldest login first, so the last row gives the current name and IP.
        Map<UUID, FluxPlayer> players = new LinkedHashMap<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT uuid, name, ip, date FROM litebans_history ORDER BY date")) {
            while (rs.next()) {
                // History rows without a valid UUID are ignored and not counted as skipped.
                UUID uuid = ImportWriter.uuid(getString(rs, "uuid"));
                if (uuid == null) continue;
                // 0 when the date is null or unreadable.
                long date = date(rs, "date");
                FluxPlayer first = players.get(uuid);
                // Each later login replaces the entry but carries the first login's time forward.
                // For example, logins at 10 "old" and 20 "new" give name new, last seen 20 and
                // first seen 10.
                players.put(uuid, new FluxPlayer(uuid, getString(rs, "name"), ImportWriter.ip(getString(rs, "ip")),
                        date, first != null ? first.getFirstSeen() : date));
            }
        }
        // Stored before the punishments; players AlteLor already has are skipped.
        for (FluxPlayer p : players.values()) out.player(p);

        read("litebans_bans", PunishmentType.BAN, players, out, result);
        read("litebans_mutes", PunishmentType.MUTE, players, out, result);
        read("litebans_warnings", PunishmentType.WARN, players, out, result);
        read("litebans_kicks", PunishmentType.KICK, players, out, result);
        return result;
    }

    private void read(String table, PunishmentType type, Map<UUID, FluxPlayer> players,
                      ImportWriter out, ImportResult result) throws SQLException {
        // All columns, read by name: older LiteBans versions lack some (server_origin, silent),
        // and the getters give their defaults for a missing one.
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
            while (rs.next()) {
                // The ipban flag alone decides whether the target is the address or the UUID.
                boolean ipBan = getBoolean(rs, "ipban");
                UUID uuid = ImportWriter.uuid(getString(rs, "uuid"));
                // The address is read for every row and kept on player punishments too, when it is
                // valid.
                String ip = ImportWriter.ip(getString(rs, "ip"));
                if (ipBan ? ip == null : uuid == null) {
                    result.addSkipped(1);
                    continue;
                }
                long time = getLong(rs, "time", 0);
                // A missing, zero or negative until gives duration -1 (permanent).
                long until = getLong(rs, "until", 0);
                // An IP ban's row may still carry a UUID. It supplies the name here, but the UUID
                // itself is dropped in the builder.
                FluxPlayer player = uuid != null ? players.get(uuid) : null;
                Punishment p = out.builder(type, ImportWriter.duration(time, until))
                        .uuid(ipBan ? null : uuid)
                        .playerName(player != null ? player.getName() : null)
                        .ip(ip)
                        .reason(getString(rs, "reason"))
                        .operator(ImportWriter.or(getString(rs, "banned_by_name"), "Console"))
                        .operatorUUID(ImportWriter.uuid(getString(rs, "banned_by_uuid")))
                        .server(ImportWriter.or(getString(rs, "server_origin"), getSourceName()))
                        .createdAt(time)
                        .silent(getBoolean(rs, "silent"))
                        .build();
                // Removal time comes from removed_by_date when present; otherwise it is the larger
                // of until and time. For example, time 1000 and until 5000 give 5000, and a
                // permanent row with until 0 gives 1000.
                if (!getBoolean(rs, "active")) {
                    long at = date(rs, "removed_by_date");
                    p.setRemovedBy(ImportWriter.or(getString(rs, "removed_by_name"), "Unknown"),
                            ImportWriter.uuid(getString(rs, "removed_by_uuid")),
                            ImportWriter.or(getString(rs, "removed_by_reason"), null),
                            at > 0 ? at : Math.max(until, time));
                }
                out.store(p);
            }
        }
    }

    /**
     * A missing column or unreadable value throws SQLException, which becomes 0, the same as a
     * null date.
     */
    private static long date(ResultSet rs, String col) {
        try {
            Timestamp t = rs.getTimestamp(col);
            return t == null ? 0 : t.getTime();
        } catch (SQLException e) {
            return 0;
        }
    }
}
