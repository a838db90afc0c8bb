/*
 * Maps a player to a group key taken from their Lands membership, reaching the Lands API only by
 * reflection. bind obtains a LandsIntegration instance for this plugin, and getGroupId goes from
 * it to the land player, then their lands, then the first land's name. getGroupName removes the
 * "lands:" prefix again, and any reflection failure during a lookup goes to disable and gives an
 * empty result.
 */
package com.fenvania.integration.group;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Lands bridge: a group key per land. Reflection, see {@link TownyGroupProvider}.
 */
public class LandsGroupProvider extends ReflectiveGroupProvider {

    private Object integration;

    public LandsGroupProvider(Plugin plugin) {
        super(plugin, "Lands");
    }

    @Override
    protected void bind() throws ReflectiveOperationException {
        Class<?> landsIntegration = Class.forName("me.angeschossen.lands.api.LandsIntegration");
        // The static of(Plugin) is called with a null receiver, and getGroupId reads the stored
        // result, so bind has to run first.
        integration = landsIntegration.getMethod("of", Plugin.class).invoke(null, plugin);
    }

    @Override
    public String getId() {
        return "lands";
    }

    @Override
    public Optional<String> getGroupId(Player player) {
        try {
            Object landPlayer = call(integration, "getLandPlayer", player.getUniqueId());
            // Lands returned no land player for this UUID, so there is no group.
            if (landPlayer == null) {
                return Optional.empty();
            }
            Object lands = call(landPlayer, "getLands");
            if (!(lands instanceof Collection<?> col) || col.isEmpty()) {
                return Optional.empty();
            }
            // A player can own several land; the first one is good enough for a stable key.
            Object land = col.iterator().next();
            return Optional.of("lands:" + call(land, "getName"));
        } catch (ReflectiveOperationException e) {
            disable(e);
            return Optional.empty();
        }
    }

    @Override
    public String getGroupName(String groupId) {
        // "lands:" is six characters, so "lands:Avalon" becomes "Avalon"; an id without the prefix
        // is returned as it is.
        return groupId.startsWith("lands:") ? groupId.substring(6) : groupId;
    }
}
