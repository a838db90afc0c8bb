package com.fenvania.api.group;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Group provider for team goals.
 */
public interface GroupProvider {

    /** Identifier of the provider. */
    String getId();

    /** True, if backend is available */
    boolean isAvailable();

    /** id of group of a player or empty, if he has no group*/
    Optional<String> getGroupId(Player player);

    /** Display name of group */
    default String getGroupName(String groupId) {
        // By default the group's display name is its id; providers may override this.
        return groupId;
    }
}
