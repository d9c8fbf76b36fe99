// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event;

import java.util.Optional;

import net.kyori.adventure.text.Component;

/** An event whose result the listeners may change. */
public interface ResultedEvent<R extends ResultedEvent.Result> {

    R getResult();

    void setResult(R result);

    interface Result {
        boolean isAllowed();
    }

    /** Allows, or denies with a reason shown to the player. */
    final class ComponentResult implements Result {
        private final Component reason;

        private ComponentResult(Component reason) { this.reason = reason; }

        public static ComponentResult allowed() { return new ComponentResult(null); }
        public static ComponentResult denied(Component reason) { return new ComponentResult(reason); }

        @Override
        public boolean isAllowed() { return reason == null; }
        public Optional<Component> getReasonComponent() { return Optional.ofNullable(reason); }
    }
}
