package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Pays BREW, keyed by the ingredient, to the player who last put an ingredient into the stand;
 * the amount is the number of bottles brewed.
 */
public class JobBrewListener implements Listener {

    /** Raw slot of the ingredient in a brewing stand view. */
    private static final int INGREDIENT_SLOT = 3;

    private final FenvaNiaPlugin plugin;
    /** Stand position ("world:x:y:z") → the player who last put an ingredient in. */
    private final Map<String, UUID> brewers = new ConcurrentHashMap<>();

    public JobBrewListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory() instanceof BrewerInventory brewer)
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        BrewingStand stand = brewer.getHolder();
        if (stand == null) {
            return;
        }
        boolean ingredient;
        // Raw slots 0-2 are the bottles and 3 is the ingredient, so the same constant bounds the
        // bottle count below.
        if (event.getRawSlot() == INGREDIENT_SLOT) {
            // Placed from the cursor or swapped in from the hotbar.
            ingredient = !isEmpty(event.getCursor()) || event.getClick() == ClickType.NUMBER_KEY;
        } else {
            // Shift-click from the player's own inventory moves the item into the stand.
            ingredient = event.isShiftClick() && event.getRawSlot() >= brewer.getSize()
                    && !isEmpty(event.getCurrentItem());
        }
        // The last qualifying click wins; a stand nobody clicked pays nobody.
        if (ingredient) {
            brewers.put(key(stand.getBlock()), player.getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(BrewEvent event) {
        // The entry stays after a brew, so later brews in this stand pay the same player until
        // someone else adds an ingredient.
        UUID uuid = brewers.get(key(event.getBlock()));
        // A brewer who is offline resolves to null and is not paid.
        Player player = uuid == null ? null : plugin.getServer().getPlayer(uuid);
        ItemStack ingredient = event.getContents().getIngredient();
        if (player == null || isEmpty(ingredient)) {
            return;
        }
        int bottles = 0;
        // Counts the filled bottle slots, e.g. two bottles give an amount of 2.
        for (int slot = 0; slot < INGREDIENT_SLOT; slot++) {
            if (!isEmpty(event.getContents().getItem(slot))) {
                bottles++;
            }
        }
        // Copied into a final local so the lambda can capture it.
        int amount = bottles;
        String key = ingredient.getType().name();
        // The stand's region is not the player's, so pay on the player's thread.
        plugin.getScheduler().runEntity(player, () -> plugin.getActionProcessor()
                .process(player, ActionType.BREW, key, null, amount));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (event.getBlock().getType() == Material.BREWING_STAND) {
            // Breaking the stand forgets its brewer, so a new stand at the same spot starts
            // unassigned.
            brewers.remove(key(event.getBlock()));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // One player may be the brewer of several stands, and all of them are dropped.
        brewers.values().removeIf(event.getPlayer().getUniqueId()::equals);
    }

    private static String key(Block block) {
        // Both the click and the brew build this same world:x:y:z key, so the two match.
        return block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir();
    }
}
