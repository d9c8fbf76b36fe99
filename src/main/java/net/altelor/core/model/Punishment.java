package net.altelor.core.model;

import java.util.UUID;

/**
 * Common data of a ban, mute, kick or warning. A {@code null} UUID marks an IP sanction, a
 * duration of -1 a permanent one, and a removedAt of 0 one that was never removed.
 */
public abstract class Punishment {

    private final int id;
    private final UUID uuid;
    private final String playerName;
    private final String ip;
    private final String reason;
    private final String operator;
    private final UUID operatorUUID;
    private final String server;
    private final long createdAt;
    private final long duration;
    private final boolean silent;
    private final String template;
    private String removedBy;
    private UUID removedByUUID;
    private String removedReason;
    private long removedAt;

    protected Punishment(Builder<?, ?> b) {
        this.id = b.id;
        this.uuid = b.uuid;
        this.playerName = b.playerName;
        this.ip = b.ip;
        this.reason = b.reason;
        this.operator = b.operator;
        this.operatorUUID = b.operatorUUID;
        this.server = b.server;
        this.createdAt = b.createdAt;
        this.duration = b.duration;
        this.silent = b.silent;
        this.template = b.template;
    }

    public abstract PunishmentType getType();

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getPlayerName() { return playerName; }
    public String getIp() { return ip; }
    public String getReason() { return reason; }
    public String getOperator() { return operator; }
    public UUID getOperatorUUID() { return operatorUUID; }
    public String getServer() { return server; }
    public long getCreatedAt() { return createdAt; }
    public long getDuration() { return duration; }
    public boolean isSilent() { return silent; }
    public String getTemplate() { return template; }
    public String getRemovedBy() { return removedBy; }
    public UUID getRemovedByUUID() { return removedByUUID; }
    public String getRemovedReason() { return removedReason; }
    public long getRemovedAt() { return removedAt; }

    /** createdAt + duration, or -1 for a permanent sanction. */
    public long getExpiresAt() {
        return duration < 0 ? -1 : createdAt + duration;
    }

    public void setRemovedBy(String removedBy, UUID removedByUUID, String reason, long removedAt) {
        this.removedBy = removedBy;
        this.removedByUUID = removedByUUID;
        this.removedReason = reason;
        this.removedAt = removedAt;
    }

    /** Shared builder; B is the concrete builder so chained calls keep its type. */
    public abstract static class Builder<T extends Punishment, B extends Builder<T, B>> {

        private int id;
        private UUID uuid;
        private String playerName;
        private String ip;
        private String reason;
        private String operator;
        private UUID operatorUUID;
        private String server;
        private long createdAt = System.currentTimeMillis();
        protected long duration = -1;
        private boolean silent;
        private String template;

        @SuppressWarnings("unchecked")
        protected B self() { return (B) this; }

        public B id(int id) { this.id = id; return self(); }
        public B uuid(UUID uuid) { this.uuid = uuid; return self(); }
        public B playerName(String playerName) { this.playerName = playerName; return self(); }
        public B ip(String ip) { this.ip = ip; return self(); }
        public B reason(String reason) { this.reason = reason; return self(); }
        public B operator(String operator) { this.operator = operator; return self(); }
        public B operatorUUID(UUID operatorUUID) { this.operatorUUID = operatorUUID; return self(); }
        public B server(String server) { this.server = server; return self(); }
        public B createdAt(long createdAt) { this.createdAt = createdAt; return self(); }
        public B silent(boolean silent) { this.silent = silent; return self(); }
        public B template(String template) { this.template = template; return self(); }

        public abstract T build();
    }
}
