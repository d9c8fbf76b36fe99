package net.altelor.core.model;

import java.util.UUID;

/** A player's appeal against a punishment, found again by its token. */
public class Appeal {

    public enum Status { PENDING, ACCEPTED, DENIED }

    private final int id;
    private final PunishmentType punishmentType;
    private final int punishmentId;
    private final UUID playerUUID;
    private final String playerName;
    private final String reason;
    private final String token;
    private final Status status;
    private final String handledBy;
    private final UUID handledByUUID;
    private final String response;
    private final long handledAt;
    private final long createdAt;

    private Appeal(Builder b) {
        this.id = b.id;
        this.punishmentType = b.punishmentType;
        this.punishmentId = b.punishmentId;
        this.playerUUID = b.playerUUID;
        this.playerName = b.playerName;
        this.reason = b.reason;
        this.token = b.token;
        this.status = b.status;
        this.handledBy = b.handledBy;
        this.handledByUUID = b.handledByUUID;
        this.response = b.response;
        this.handledAt = b.handledAt;
        this.createdAt = b.createdAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getId() { return id; }
    public PunishmentType getPunishmentType() { return punishmentType; }
    public int getPunishmentId() { return punishmentId; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public String getReason() { return reason; }
    public String getToken() { return token; }
    public Status getStatus() { return status; }
    public long getCreatedAt() { return createdAt; }

    public static class Builder {

        private int id;
        private PunishmentType punishmentType;
        private int punishmentId;
        private UUID playerUUID;
        private String playerName;
        private String reason;
        private String token;
        private Status status = Status.PENDING;
        private String handledBy;
        private UUID handledByUUID;
        private String response;
        private long handledAt;
        private long createdAt = System.currentTimeMillis();

        public Builder id(int id) { this.id = id; return this; }
        public Builder punishmentType(PunishmentType punishmentType) { this.punishmentType = punishmentType; return this; }
        public Builder punishmentId(int punishmentId) { this.punishmentId = punishmentId; return this; }
        public Builder playerUUID(UUID playerUUID) { this.playerUUID = playerUUID; return this; }
        public Builder playerName(String playerName) { this.playerName = playerName; return this; }
        public Builder reason(String reason) { this.reason = reason; return this; }
        public Builder token(String token) { this.token = token; return this; }
        public Builder status(Status status) { this.status = status; return this; }
        public Builder handledBy(String handledBy) { this.handledBy = handledBy; return this; }
        public Builder handledByUUID(UUID handledByUUID) { this.handledByUUID = handledByUUID; return this; }
        public Builder response(String response) { this.response = response; return this; }
        public Builder handledAt(long handledAt) { this.handledAt = handledAt; return this; }
        public Builder createdAt(long createdAt) { this.createdAt = createdAt; return this; }

        public Appeal build() { return new Appeal(this); }
    }
}
