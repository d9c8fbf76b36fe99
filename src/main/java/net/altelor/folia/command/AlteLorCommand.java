/*
 * Runs the plugin's admin command by switching on the first argument to reload, show status
 * counts, show debug lines, import, migrate or print credits. A missing or unknown subcommand
 * prints the help list. Import and migrate pass the work to core managers, and those managers
 * report back to the same sender through callbacks. Migrate must be called twice: once to show
 * instructions, then again with --confirm to start. Tab completion suggests subcommands, then the
 * second and third arguments for import and migrate.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.altelor.core.database.Database;
import net.altelor.core.database.DatabaseManager;
import net.altelor.core.migration.MigrationManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /altelor <subcommand> — admin commands: reload, info, debug, import, migrate, author.
 */
public class AlteLorCommand extends BaseCommand {

    /**
     * Gives the version from the plugin description and the data folder used to build the
     * migration target database.
     */
    private final JavaPlugin plugin;

    public AlteLorCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand sits behind altelor.admin. None has a permission of its own.
        if (noPermission(sender, "altelor.admin")) return true;

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "RELOAD" or "Info" match. Any other word falls through to the help
        // list.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                try {
                    // A reload failure is caught and shown to the sender as the exception message,
                    // so it does not propagate out of the command.
                    core().reload();
                    send(sender, msg().format("admin.reloaded"));
                } catch (Exception e) {
                    send(sender, "&cReload failed: " + e.getMessage());
                }
            }

            case "info" -> {
                send(sender, "&8[&cAlteLor&8] &7Version: &f" + plugin.getDescription().getVersion());
                // Reads the configured type from config and falls back to "sqlite" when the key is
                // unset.
                send(sender, " &7Database: &f" + core().getConfigManager().getString("database.type", "sqlite"));
                // The web server is reported as running whenever the core returns a non-null web
                // server.
                send(sender, " &7Web server: &f" + (core().getWebServer() != null ? "&aRunning" : "&cDisabled"));
                // All six counts share one try. Lines are sent only after every count succeeds,
                // and any failure replaces all of them with a single error line.
                try {
                    int activeBans = core().getBanManager().countActiveBans();
                    int totalBans = core().getDatabase().countTotalBans();
                    int activeMutes = core().getMuteManager().countActiveMutes();
                    int totalMutes = core().getDatabase().countTotalMutes();
                    int totalKicks = core().getDatabase().countKicks();
                    int totalWarns = core().getDatabase().countTotalWarnings();
                    send(sender, " &7Bans:     &f" + activeBans + " &7active &8/ &f" + totalBans + " &7total");
                    send(sender, " &7Mutes:    &f" + activeMutes + " &7active &8/ &f" + totalMutes + " &7total");
                    send(sender, " &7Kicks:    &f" + totalKicks + " &7total");
                    send(sender, " &7Warnings: &f" + totalWarns + " &7total");
                } catch (Exception e) {
                    send(sender, " &cFailed to retrieve counts: " + e.getMessage());
                }
            }

            case "debug" -> {
                // Unlike info, nothing here is caught, so a failing count ends the command with an
                // exception.
                send(sender, "&7[AlteLor Debug] DB class: " + core().getDatabase().getClass().getSimpleName());
                send(sender, "&7[AlteLor Debug] Bans: " + core().getBanManager().countActiveBans());
                send(sender, "&7[AlteLor Debug] Mutes: " + core().getMuteManager().countActiveMutes());
            }

            case "import" -> {
                // Without a plugin name, only the usage line is shown and no import starts.
                if (args.length < 2) {
                    send(sender, "&cUsage: /altelor import <litebans|advancedban|banmanager>");
                    return true;
                }

                // The name is passed on exactly as typed. It is not lowercased or checked against
                // the names shown in the usage line.
                String pluginName = args[1];
                send(sender, msg().format("admin.import-start", "plugin", pluginName));

                // The success callback prints the per-type counts from the result, and the failure
                // callback prints the error text. Both reply to the sender who ran the command.
                core().getImportManager().runImport(
                        pluginName,
                        result -> {
                            send(sender, "&a[AlteLor] Import complete from &f" + pluginName + "&a:");
                            send(sender, " &7Bans: &f" + result.getBans());
                            send(sender, " &7Mutes: &f" + result.getMutes());
                            send(sender, " &7Kicks: &f" + result.getKicks());
                            send(sender, " &7Warnings: &f" + result.getWarnings());
                            send(sender, " &7Players: &f" + result.getPlayers());
                            send(sender, " &7Skipped: &f" + result.getSkipped());
                            send(sender, " &7Errors: &f" + result.getErrors());
                            // The console hint appears only when at least one record failed.
                            if (result.getErrors() > 0) {
                                send(sender, "&e[AlteLor] Check console for error details.");
                            }
                        },
                        error -> send(sender, "&c[AlteLor] " + error)
                );
            }

            case "author" -> {
                send(sender, "&8[&cAlteLor&8] &7Plugin created by &fExampleDev");
                send(sender, " &7Modrinth: &bhttps://plugins.example/altelor");
                send(sender, " &7GitHub:   &bhttps://code.example/altelor");
            }

            case "migrate" -> {
                if (args.length < 2) {
                    send(sender, "&cUsage: /altelor migrate <mysql|mariadb|postgresql> [--confirm]");
                    return true;
                }
                // Lowercasing lets "MySQL" pass the check, while the error line echoes the
                // argument as typed.
                String targetType = args[1].toLowerCase();
                if (!targetType.equals("mysql") && !targetType.equals("mariadb") && !targetType.equals("postgresql")) {
                    send(sender, "&cUnknown target type: &f" + args[1] + "&c. Valid: mysql, mariadb, postgresql");
                    return true;
                }
                // Only an exact third argument of "--confirm" (any case) counts, and later
                // arguments are ignored. "/altelor migrate postgresql" only prints instructions,
                // while "/altelor migrate postgresql --CONFIRM" starts the copy.
                boolean confirm = args.length > 2 && args[2].equalsIgnoreCase("--confirm");
                if (!confirm) {
                    send(sender, "&e[AlteLor] This will copy ALL data from the current database to &f" + targetType + "&e.");
                    send(sender, "&e[AlteLor] Ensure your " + targetType + " credentials are set in config.yml, then run:");
                    send(sender, "&f  /altelor migrate " + targetType + " --confirm");
                    return true;
                }
                send(sender, "&7[AlteLor] Starting migration to &f" + targetType + "&7, please wait...");
                try {
                    // The target database is built from the current config and data folder for the
                    // chosen type. A failure here, or while the migration is set up and started,
                    // lands in the catch below.
                    Database targetDb = DatabaseManager.createForType(
                            core().getConfigManager(), plugin.getDataFolder(), targetType);
                    // Copies from the core's current database into the new target. runAsync takes
                    // three callbacks: progress messages, a completion result and a failure
                    // message. The running plugin keeps its current database, so the last success
                    // line asks the admin to change config and restart.
                    new MigrationManager(
                            core().getDatabase(), targetDb)
                            .runAsync(
                                    msg -> send(sender, "&7[AlteLor] " + msg),
                                    result -> {
                                        send(sender, "&a[AlteLor] Migration complete:");
                                        send(sender, " &7Players:  &f" + result.getPlayers());
                                        send(sender, " &7Bans:     &f" + result.getBans());
                                        send(sender, " &7Mutes:    &f" + result.getMutes());
                                        send(sender, " &7Kicks:    &f" + result.getKicks());
                                        send(sender, " &7Warnings: &f" + result.getWarnings());
                                        // The errors line appears only when the migration reported
                                        // errors.
                                        if (result.getErrors() > 0) {
                                            send(sender, " &cErrors:   &f" + result.getErrors() + " &c(check console)");
                                        }
                                        send(sender, "&e[AlteLor] Change database.type to &f" + targetType + "&e in config.yml and restart.");
                                    },
                                    error -> send(sender, "&c[AlteLor] Migration failed: " + error));
                } catch (Exception e) {
                    send(sender, "&c[AlteLor] Failed to connect to target database: " + e.getMessage());
                }
            }

            default -> sendHelp(sender);
        }

        // Every path returns true, so Bukkit never falls back to printing the command's usage
        // string.
        return true;
    }

    /**
     * Lists the same six subcommands that the switch and the first tab-completion list use.
     */
    private void sendHelp(CommandSender sender) {
        send(sender, "&8[&cAlteLor&8] &7Available subcommands:");
        send(sender, " &c/altelor reload   &8-- &7Reload all configuration files");
        send(sender, " &c/altelor info     &8-- &7Show plugin status");
        send(sender, " &c/altelor debug    &8-- &7Show debug information");
        send(sender, " &c/altelor import   &8-- &7Import from another plugin");
        send(sender, " &c/altelor migrate  &8-- &7Migrate data to another database");
        send(sender, " &c/altelor author   &8-- &7Show plugin author information");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filterTabComplete(List.of("reload", "info", "debug", "import", "migrate", "author"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("import")) {
            // Unlike the migrate list, these names are returned unfiltered, so a typed prefix does
            // not narrow them.
            return Arrays.asList("litebans", "advancedban", "banmanager");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("migrate")) {
            return filterTabComplete(List.of("mysql", "mariadb", "postgresql"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("migrate")) {
            // Suggested regardless of what has been typed in the third argument.
            return Collections.singletonList("--confirm");
        }
        return Collections.emptyList();
    }
}
