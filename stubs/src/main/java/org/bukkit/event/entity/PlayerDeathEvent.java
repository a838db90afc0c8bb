// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A player dies; it shares the handler list of EntityDeathEvent. */
public class PlayerDeathEvent extends EntityDeathEvent {

    /**
     * The death message is ignored; Bukkit keeps it.
     */
    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, drops, droppedExp);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
