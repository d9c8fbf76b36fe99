package net.altelor.core.model;

public class Mute extends Punishment {

    private Mute(Builder b) {
        super(b);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PunishmentType getType() { return PunishmentType.MUTE; }

    public static class Builder extends Punishment.Builder<Mute, Builder> {

        public Builder duration(long duration) { this.duration = duration; return this; }

        @Override
        public Mute build() { return new Mute(this); }
    }
}
