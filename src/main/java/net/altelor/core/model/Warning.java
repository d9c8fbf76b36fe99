package net.altelor.core.model;

public class Warning extends Punishment {

    private Warning(Builder b) {
        super(b);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PunishmentType getType() { return PunishmentType.WARN; }

    public static class Builder extends Punishment.Builder<Warning, Builder> {

        public Builder duration(long duration) { this.duration = duration; return this; }

        @Override
        public Warning build() { return new Warning(this); }
    }
}
