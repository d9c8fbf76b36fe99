package net.altelor.bukkit.hook;

import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.entity.Player;

/** Compares players by the weight of their LuckPerms primary group. */
public class LuckPermsHook {

    private static final Logger LOG = Logger.getLogger("AlteLor");
    private LuckPerms api;

    public LuckPermsHook() {
        try {
            // Throws when LuckPerms is not loaded; api then stays null and no weight is higher.
            this.api = LuckPermsProvider.get();
        } catch (Exception e) {
            LOG.warning("[AlteLor] LuckPerms API not available: " + e.getMessage());
        }
    }

    /** True only when the target's weight is strictly higher; false when the lookup fails. */
    public boolean isHigherWeight(Player target, Player operator) {
        if (api == null) return false;
        try {
            return getWeight(target) > getWeight(operator);
        } catch (Exception e) {
            return false;
        }
    }

    /** 0 for a user not loaded, or a primary group that is missing or has no weight. */
    private int getWeight(Player player) {
        User user = api.getUserManager().getUser(player.getUniqueId());
        if (user == null || user.getPrimaryGroup() == null) return 0;
        Group group = api.getGroupManager().getGroup(user.getPrimaryGroup());
        return group != null ? group.getWeight().orElse(0) : 0;
    }
}
