/*
 * Handles the admin command on the proxy with three subcommands. reload re-reads core state and
 * reports any failure text to the sender. info prints the configured database type and the counts
 * of active bans and mutes. import hands a plugin name to the core import manager and reports the
 * result counts. The sender needs altelor.admin both for hasPermission and again inside execute,
 * and no arguments or an unknown subcommand prints the one-line help.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import net.altelor.velocity.AlteLorVelocity;

public class AlteLorVelocityCommand extends BaseVelocityCommand {

    private final AlteLorVelocity plugin;
    public AlteLorVelocityCommand(AlteLorVelocity plugin) { this.plugin = plugin; }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.admin")) return;
        if (args.length == 0) { sendHelp(source); return; }

        // Subcommands match without regard to case, so "RELOAD" and "reload" take the same branch.
        switch (args[0].toLowerCase()) {
            case "reload":
                // Any exception from reload is caught and only its message is sent back, so a
                // failed reload never escapes the command handler.
                try {
                    core().reload();
                    send(source, msg().format("admin.reloaded"));
                } catch (Exception e) {
                    send(source, "&cReload failed: " + e.getMessage());
                }
                break;
            case "info":
                send(source, "&8[&cAlteLor&8] &7Database: &f" + core().getConfigManager().getString("database.type", "sqlite"));
                send(source, " &7Active bans: &f" + core().getBanManager().countActiveBans());
                send(source, " &7Active mutes: &f" + core().getMuteManager().countActiveMutes());
                break;
            case "import":
                // Without a plugin name only the usage line is sent. The name in args[1] is passed
                // on as typed, and any further arguments are ignored.
                if (args.length < 2) {
                    send(source, "&cUsage: /altelor import <litebans|advancedban|banmanager>");
                    return;
                }
                String pluginName = args[1];
                send(source, msg().format("admin.import-start", "plugin", pluginName));
                // runImport takes two callbacks, one receiving the result counts and one receiving
                // an error string, and both reply to the source captured here.
                core().getImportManager().runImport(pluginName,
                        result -> {
                            send(source, "&a[AlteLor] Import complete from &f" + pluginName + "&a:");
                            send(source, " &7Bans: &f" + result.getBans());
                            send(source, " &7Mutes: &f" + result.getMutes());
                            send(source, " &7Kicks: &f" + result.getKicks());
                            send(source, " &7Warnings: &f" + result.getWarnings());
                            send(source, " &7Players: &f" + result.getPlayers());
                            send(source, " &7Skipped: &f" + result.getSkipped());
                            send(source, " &7Errors: &f" + result.getErrors());
                            // The console hint appears only when at least one error was counted.
                            if (result.getErrors() > 0) {
                                send(source, "&e[AlteLor] Check console for error details.");
                            }
                        },
                        error -> send(source, "&c[AlteLor] " + error)
                );
                break;
            default:
                sendHelp(source);
        }
    }

    private void sendHelp(CommandSource source) {
        send(source, "&8[&cAlteLor&8] &7/altelor reload | info | import");
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.admin"); }
}
