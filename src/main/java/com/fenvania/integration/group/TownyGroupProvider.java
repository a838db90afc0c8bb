/*
 * Puts each player into a group named after their Towny town. bind keeps the TownyAPI singleton,
 * and getGroupId resolves the resident, then the resident's town, and prefixes the town name with
 * "towny:". getGroupName reverses that prefix, and a reflection failure goes to disable and gives
 * an empty result.
 */
package com.fenvania.integration.group;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Towny bridge: a player and all residents of the same town count as one group. Reached via
 * reflection, so there is no compile-time dependency on Towny.
 */
public class TownyGroupProvider extends ReflectiveGroupProvider {

    private Object api;

    public TownyGroupProvider(Plugin plugin) {
        super(plugin, "Towny");
    }

    @Override
    protected void bind() throws ReflectiveOperationException {
        Class<?> townyApi = Class.forName("com.palmergames.bukkit.towny.TownyAPI");
        api = townyApi.getMethod("getInstance").invoke(null);
    }

    @Override
    public String getId() {
        return "towny";
    }

    @Override
    public Optional<String> getGroupId(Player player) {
        try {
            // getResident is passed the Player object itself, while the other providers pass the
            // UUID.
            Object resident = call(api, "getResident", player);
            if (resident == null) {
                return Optional.empty();
            }
            // getTownOrNull returns null for a resident with no town, and that case means no
            // group.
            Object town = call(resident, "getTownOrNull");
            if (town == null) {
                return Optional.empty();
            }
            return Optional.of("towny:" + call(town, "getName"));
        } catch (ReflectiveOperationException e) {
            disable(e);
            return Optional.empty();
        }
    }

    @Override
    public String getGroupName(String groupId) {
        // The six-character "towny:" is removed, so "towny:Riverside" becomes "Riverside".
        return groupId.startsWith("towny:") ? groupId.substring(6) : groupId;
    }

}
