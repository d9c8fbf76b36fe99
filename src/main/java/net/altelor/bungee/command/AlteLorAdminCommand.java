/*
 * Runs the admin command with three subcommands: reload the core, report the database type with
 * the active ban and mute counts, and start an import from another plugin by name. Each call first
 * checks altelor.admin, and no arguments or an unknown first argument both fall back to the help
 * listing. The import reports back through two callbacks handed to the import manager, one for the
 * result counts and one for an error text, so those replies can reach the sender after execute has
 * returned.
 */
package net.altelor.bungee.command;

import net.altelor.bungee.AlteLorBungee;
import net.md_5.bungee.api.CommandSender;

/**
 * Administrative subcommands: {@code /altelor reload}, {@code info}, {@code import}.
 */
public class AlteLorAdminCommand extends BaseBungeeCommand {

    private final AlteLorBungee plugin;

    public AlteLorAdminCommand(AlteLorBungee plugin) {
        // The third argument is passed to the base class alongside the command name "altelor" and
        // the permission node.
        super("altelor", "altelor.admin", "fb");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.admin")) return;

        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // The first argument is lowercased before matching, so "RELOAD" and "reload" take the same
        // branch; the plugin name given to import keeps the case it was typed in.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                try {
                    core().reload();
                    send(sender, msg().format("admin.reloaded"));
                } catch (Exception e) {
                    send(sender, "&cReload failed: " + e.getMessage());
                }
            }
            case "info" -> {
                send(sender, "&8[&cAlteLor&8] &7Database: &f" +
                        core().getConfigManager().getString("database.type", "sqlite"));
                send(sender, " &7Active bans: &f" + core().getBanManager().countActiveBans());
                send(sender, " &7Active mutes: &f" + core().getMuteManager().countActiveMutes());
            }
            case "import" -> {
                // Without a plugin name the usage line is sent and no import is started.
                if (args.length < 2) {
                    send(sender, "&cUsage: /altelor import <litebans|advancedban|banmanager>");
                    return;
                }
                String pluginName = args[1];
                send(sender, msg().format("admin.import-start", "plugin", pluginName));
                // Both callbacks capture the sender; the success one prints every count in the
                // result and adds the console hint only when the error count is above zero.
                core().getImportManager().runImport(pluginName,
                        result -> {
                            send(sender, "&a[AlteLor] Import complete from &f" + pluginName + "&a:");
                            send(sender, " &7Bans: &f" + result.getBans());
                            send(sender, " &7Mutes: &f" + result.getMutes());
                            send(sender, " &7Kicks: &f" + result.getKicks());
                            send(sender, " &7Warnings: &f" + result.getWarnings());
                            send(sender, " &7Players: &f" + result.getPlayers());
                            send(sender, " &7Skipped: &f" + result.getSkipped());
                            send(sender, " &7Errors: &f" + result.getErrors());
                            if (result.getErrors() > 0) {
                                send(sender, "&e[AlteLor] Check console for error details.");
                            }
                        },
                        error -> send(sender, "&c[AlteLor] " + error));
            }
            // Unknown subcommands get the help text rather than an error message.
            default -> sendHelp(sender);
        }
    }

    private void sendHelp(CommandSender sender) {
        send(sender, "&8[&cAlteLor&8] &7Available subcommands:");
        send(sender, " &c/altelor reload  &8\u2014 &7Reload all configuration files");
        send(sender, " &c/altelor info    &8\u2014 &7Show plugin status");
        send(sender, " &c/altelor import  &8\u2014 &7Import from another plugin");
    }
}
