package net.altelor.core.model;

public class Ban extends Punishment {

    private Ban(Builder b) {
        super(b);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PunishmentType getType() { return PunishmentType.BAN; }

    public static class Builder extends Punishment.Builder<Ban, Builder> {

        public Builder duration(long duration) { this.duration = duration; return this; }

        @Override
        public Ban build() { return new Ban(this); }
    }
}
