// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

/** Fired when a player sends a chat message. */
public final class PlayerChatEvent implements ResultedEvent<PlayerChatEvent.ChatResult> {
    private final Player player;
    private final String message;
    private ChatResult result = ChatResult.allowed();

    public PlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
    @Override
    public ChatResult getResult() { return result; }
    @Override
    public void setResult(ChatResult result) { this.result = result; }

    /**
     * Only allowed and denied exist here; Velocity's ChatResult can also carry a replacement
     * message.
     */
    public static final class ChatResult implements Result {
        private final boolean allowed;

        private ChatResult(boolean allowed) { this.allowed = allowed; }

        public static ChatResult allowed() { return new ChatResult(true); }
        public static ChatResult denied() { return new ChatResult(false); }

        @Override
        public boolean isAllowed() { return allowed; }
    }
}
