/*
 * Loads bm_players first to build a UUID-to-name map and to store each player. It then reads eight
 * tables through read, with flags for IP targets and for record layout. Every time is in seconds
 * and multiplied by 1000. A player punishment whose target is not in bm_players is skipped.
 * Operator names are looked up in the same map, so it must be filled before any read call.
 */
package net.altelor.core.importer;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;

/**
 * BanManager: players in bm_players keyed by their UUID's 16 bytes, addresses as bytes, times in
 * seconds (expires 0 when permanent). Lifted bans and mutes are in the *_records tables.
 */
public class BanManagerImporter extends AbstractJdbcImporter {

    @Override public String getSourceName() { return "BanManager"; }
    @Override protected String configKey() { return "banmanager"; }

    @Override
    protected ImportResult doImport() throws Exception {
        ImportResult result = new ImportResult();
        ImportWriter out = new ImportWriter(db(), result);

        Map<UUID, String> names = new HashMap<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, name, ip, lastSeen FROM bm_players")) {
            while (rs.next()) {
                // Rows whose id is not 16 bytes are ignored without counting as skipped.
                UUID uuid = uuid(rs.getBytes("id"));
                if (uuid == null) continue;
                names.put(uuid, getString(rs, "name"));
                // Only the last-seen time exists, so it is used for both first and last seen.
                long seen = getLong(rs, "lastSeen", 0) * 1000;
                out.player(new FluxPlayer(uuid, getString(rs, "name"), ip(rs.getBytes("ip")), seen, seen));
            }
        }

        // Active tables and their record tables are read separately. A lifted punishment is
        // therefore imported once from its record, with its removal data.
        read("bm_player_bans", PunishmentType.BAN, false, false, names, out, result);
        read("bm_player_ban_records", PunishmentType.BAN, false, true, names, out, result);
        read("bm_player_mutes", PunishmentType.MUTE, false, false, names, out, result);
        read("bm_player_mute_records", PunishmentType.MUTE, false, true, names, out, result);
        read("bm_player_kicks", PunishmentType.KICK, false, false, names, out, result);
        read("bm_player_warnings", PunishmentType.WARN, false, false, names, out, result);
        read("bm_ip_bans", PunishmentType.BAN, true, false, names, out, result);
        read("bm_ip_ban_records", PunishmentType.BAN, true, true, names, out, result);
        return result;
    }

    /**
     * In a record, pastActor_id and pastCreated tell who gave the punishment and when, expired its
     * original end, and actor_id, created and createdReason who lifted it, when and why.
     */
    private void read(String table, PunishmentType type, boolean ipBan, boolean record, Map<UUID, String> names,
                      ImportWriter out, ImportResult result) throws Exception {
        // All columns, read by name: kicks have no expires and warnings no silent, which then
        // read as 0 and false.
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
            while (rs.next()) {
                // A null uuid is never put into names, so an unreadable player_id also fails the
                // containsKey check and is skipped.
                UUID uuid = ipBan ? null : uuid(rs.getBytes("player_id"));
                String ip = ipBan ? ip(rs.getBytes("ip")) : null;
                if (ipBan ? ip == null : !names.containsKey(uuid)) {
                    result.addSkipped(1);
                    continue;
                }
                // Record rows keep the original creation under pastCreated; plain rows use
                // created.
                long created = getLong(rs, record ? "pastCreated" : "created", 0) * 1000;
                // A missing or zero expires gives duration -1 (permanent). For example, created
                // 1000 s and expires 4600 s become 1000000 and 4600000 ms, a duration of 3600000.
                long expires = getLong(rs, record ? "expired" : "expires", 0) * 1000;
                // An actor not found in names is shown as Console, but its UUID is still stored as
                // the operator UUID.
                UUID actor = uuid(rs.getBytes(record ? "pastActor_id" : "actor_id"));
                Punishment p = out.builder(type, ImportWriter.duration(created, expires))
                        .uuid(uuid)
                        .playerName(names.get(uuid))
                        .ip(ip)
                        .reason(getString(rs, "reason"))
                        .operator(ImportWriter.or(names.get(actor), "Console"))
                        .operatorUUID(actor)
                        .server(getSourceName())
                        .createdAt(created)
                        .silent(getBoolean(rs, "silent"))
                        .build();
                if (record) {
                    // In a record, actor_id, createdReason and created describe the lifting, not
                    // the original punishment.
                    UUID by = uuid(rs.getBytes("actor_id"));
                    p.setRemovedBy(ImportWriter.or(names.get(by), "Console"), by,
                            ImportWriter.or(getString(rs, "createdReason"), null), getLong(rs, "created", 0) * 1000);
                }
                out.store(p);
            }
        }
    }

    /**
     * ByteBuffer reads big-endian, so the first 8 bytes are the most significant half and the last
     * 8 the least. Any other length gives null.
     */
    private static UUID uuid(byte[] b) {
        if (b == null || b.length != 16) return null;
        ByteBuffer buf = ByteBuffer.wrap(b);
        return new UUID(buf.getLong(), buf.getLong());
    }

    private static String ip(byte[] b) {
        try {
            // getByAddress accepts 4 or 16 bytes and throws for other lengths, which gives null.
            // The text form is then normalised and validated by ImportWriter.ip.
            return b == null ? null : ImportWriter.ip(InetAddress.getByAddress(b).getHostAddress());
        } catch (Exception e) {
            return null;
        }
    }
}
