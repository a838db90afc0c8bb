/*
 * Puts players into groups by SimpleClans clan, reaching the API by reflection only. bind fetches
 * the SimpleClans singleton and keeps its clan manager, and getGroupId asks that manager for the
 * player's clan by UUID and builds the key from the clan tag. A reflection failure goes to disable
 * and the lookup returns empty.
 */
package com.fenvania.integration.group;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * SimpleClans bridge. Members of a clan count as one group, keyed by the clan tag.
 */
public class SimpleClansGroupProvider extends ReflectiveGroupProvider {

    private Object clanManager;

    public SimpleClansGroupProvider(Plugin plugin) {
        super(plugin, "SimpleClans");
    }

    @Override
    protected void bind() throws ReflectiveOperationException {
        Class<?> simpleClans = Class.forName("net.sacredlabyrinth.phaed.simpleclans.SimpleClans");
        Object instance = simpleClans.getMethod("getInstance").invoke(null);
        clanManager = call(instance, "getClanManager");
    }

    @Override
    public String getId() {
        return "simpleclans";
    }

    @Override
    public Optional<String> getGroupId(Player player) {
        try {
            Object clan = call(clanManager, "getClanByPlayerUniqueId", player.getUniqueId());
            // No clan means no group, and the tag-based key is what getGroupName later takes
            // apart.
            return clan == null ? Optional.empty() : Optional.of("simpleclans:" + call(clan, "getTag"));
        } catch (ReflectiveOperationException e) {
            disable(e);
            return Optional.empty();
        }
    }

    @Override
    public String getGroupName(String groupId) {
        // "simpleclans:" is twelve characters, so "simpleclans:ABC" becomes "ABC".
        return groupId.startsWith("simpleclans:") ? groupId.substring(12) : groupId;
    }
}
