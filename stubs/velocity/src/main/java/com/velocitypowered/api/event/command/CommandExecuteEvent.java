// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.ResultedEvent;

/** Fired before a command runs; the command line has no leading slash. */
public final class CommandExecuteEvent implements ResultedEvent<CommandExecuteEvent.CommandResult> {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = CommandResult.allowed();

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() { return commandSource; }
    public String getCommand() { return command; }
    @Override
    public CommandResult getResult() { return result; }
    @Override
    public void setResult(CommandResult result) { this.result = result; }

    public static final class CommandResult implements Result {
        private final boolean allowed;

        private CommandResult(boolean allowed) { this.allowed = allowed; }

        public static CommandResult allowed() { return new CommandResult(true); }
        public static CommandResult denied() { return new CommandResult(false); }

        @Override
        public boolean isAllowed() { return allowed; }
    }
}
