/*
 * Removes a single warning chosen by its numeric id. The usage check runs before any parsing, and
 * an id that does not parse shows the same usage message.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class UnwarnVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.warn.remove")) return;
        if (args.length < 2) {
            send(source, msg().format("error.usage", "usage", "/unwarn <player> <id>"));
            return;
        }

        int warnId;
        try {
            // For example, "/unwarn Steve 12" targets warning 12, while "12a" throws and shows the
            // usage message.
            warnId = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            send(source, msg().format("error.usage", "usage", "/unwarn <player> <id>"));
            return;
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String operatorName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        // Removal goes by id alone. The player argument is never resolved and only fills the
        // confirmation message.
        boolean removed = core().getWarnManager().removeWarning(warnId, operatorName, operatorUUID);
        if (!removed) {
            // The not-warned message receives only the id.
            send(source, msg().format("warn.not-warned", "id", String.valueOf(warnId)));
        } else {
            send(source, msg().format("warn.unwarned", "player", args[0], "id", String.valueOf(warnId)));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.warn.remove");
    }
}
