package net.altelor.core.model;

/** A kick has no duration: {@link #getDuration()} is always -1. */
public class Kick extends Punishment {

    private Kick(Builder b) {
        super(b);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PunishmentType getType() { return PunishmentType.KICK; }

    public static class Builder extends Punishment.Builder<Kick, Builder> {

        @Override
        public Kick build() { return new Kick(this); }
    }
}
