// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A command's names (the first is the one given to metaBuilder) and its plug-in. */
public final class CommandMeta {
    private final List<String> aliases;
    private final Object plugin;

    private CommandMeta(List<String> aliases, Object plugin) {
        this.aliases = aliases;
        this.plugin = plugin;
    }

    public Collection<String> getAliases() { return aliases; }
    public Object getPlugin() { return plugin; }

    public static final class Builder {
        private final List<String> aliases = new ArrayList<>();
        private Object plugin;

        public Builder(String alias) { aliases.add(alias); }

        public Builder aliases(String... more) {
            aliases.addAll(List.of(more));
            return this;
        }

        public Builder plugin(Object plugin) {
            this.plugin = plugin;
            return this;
        }

        public CommandMeta build() { return new CommandMeta(List.copyOf(aliases), plugin); }
    }
}
