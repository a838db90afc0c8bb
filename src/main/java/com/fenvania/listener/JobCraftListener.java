package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

/** Pays CRAFT for the items a crafting click makes, keyed by the result. */
public class JobCraftListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobCraftListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // The result slot holds one craft's output, not the total a click makes.
        ItemStack result = event.getInventory().getResult();
        if (!(event.getWhoClicked() instanceof Player player) || isEmpty(result)) {
            return;
        }
        plugin.getActionProcessor().process(player, ActionType.CRAFT, result.getType().name(), null,
                crafted(event, player, result));
    }

    /** Items the click really makes; 0 when it cannot take the result. */
    private static int crafted(CraftItemEvent event, Player player, ItemStack result) {
        int perCraft = result.getAmount();
        if (event.isShiftClick()) {
            // As many crafts as the smallest ingredient stack allows, limited by free room.
            int crafts = Integer.MAX_VALUE;
            for (ItemStack ingredient : event.getInventory().getMatrix()) {
                if (!isEmpty(ingredient)) {
                    crafts = Math.min(crafts, ingredient.getAmount());
                }
            }
            // With no ingredient in the grid, nothing can be crafted.
            if (crafts == Integer.MAX_VALUE) {
                return 0;
            }
            int room = 0;
            for (ItemStack slot : player.getInventory().getStorageContents()) {
                if (isEmpty(slot)) {
                    // An empty storage slot takes a full stack of the result.
                    room += result.getMaxStackSize();
                } else if (slot.isSimilar(result)) {
                    // A partly filled matching stack adds only its remaining space.
                    room += Math.max(0, slot.getMaxStackSize() - slot.getAmount());
                }
            }
            // E.g. 4 per craft, smallest ingredient stack 5 and room 10: min(5, 10 / 4 = 2) * 4 =
            // 8 items.
            return Math.min(crafts, room / perCraft) * perCraft;
        }
        return switch (event.getClick()) {
            // A number key only moves the result into that hotbar slot when it is empty.
            case NUMBER_KEY -> isEmpty(player.getInventory().getItem(event.getHotbarButton())) ? perCraft : 0;
            case DROP, CONTROL_DROP -> perCraft;
            // The result joins the cursor only if it is empty or the same item with room left.
            case LEFT, RIGHT -> isEmpty(event.getCursor()) || event.getCursor().isSimilar(result)
                    && event.getCursor().getAmount() + perCraft <= event.getCursor().getMaxStackSize() ? perCraft : 0;
            // Any other click type counts as making nothing.
            default -> 0;
        };
    }

    private static boolean isEmpty(ItemStack item) {
        // An amount of zero or less also counts as empty.
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
