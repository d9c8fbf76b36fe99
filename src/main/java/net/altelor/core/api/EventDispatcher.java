package net.altelor.core.api;

import net.altelor.core.model.Ban;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Warning;

/**
 * Publica los eventos del core en la plataforma, para que otros plugins puedan verlos.
 * Los métodos que devuelven boolean devuelven true cuando un listener canceló la acción.
 */
public interface EventDispatcher {

    boolean fireBan(Ban ban);

    void fireUnban(Ban ban);

    boolean fireMute(Mute mute);

    void fireUnmute(Mute mute);

    boolean fireKick(Kick kick);

    boolean fireWarn(Warning warning);
}
