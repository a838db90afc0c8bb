package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.ConfigManager;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.model.PerkDefinition;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * BREAK (a fully grown crop reports HARVEST instead), with the placed-block and silk-touch rules.
 * A paid break gets the DOUBLE_DROP, AUTO_SMELT and AUTO_REPLANT perks of the job that paid it.
 */
public class JobBlockBreakListener implements Listener {

    private final FenvaNiaPlugin plugin;
    /** Player -> their last paid break, until its drops arrive. */
    private final Map<UUID, Paid> paid = new ConcurrentHashMap<>();

    private record Paid(Location location, String jobId) {
    }

    public JobBlockBreakListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // Cleared first, so an earlier paid break whose drops never arrived cannot lend its perks
        // to this one.
        paid.remove(player.getUniqueId());
        ConfigManager config = plugin.getConfigManager();
        BlockData data = block.getBlockData();
        boolean grown = isGrownCrop(data);
        // The block is gone, so it is untracked whether or not it pays; a planted crop pays once grown.
        if (plugin.getPlacedBlockTracker().remove(block) && !grown && config.isDenyPlayerPlacedBlocks()) {
            return;
        }
        String key = block.getType().name();
        FeatureSettings.AntiExploit antiExploit = config.features().antiExploit();
        // A silk-touch main-hand tool on a protected block pays nothing unless silkTouchPays is
        // set; the off hand is not checked.
        if (!antiExploit.silkTouchPays() && antiExploit.isSilkTouchProtected(key)
                && player.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) {
            return;
        }
        ActionType type = grown ? ActionType.HARVEST : ActionType.BREAK;
        // False means nothing was paid, and then no perk applies.
        if (!plugin.getActionProcessor().process(player, type, key, block.getLocation())) {
            return;
        }
        // Perks come only from the job payingJob names; null means no job applies.
        String jobId = PerkEffects.payingJob(plugin, player, type, key);
        if (jobId == null) {
            return;
        }
        // The drops follow in BlockDropItemEvent, where DOUBLE_DROP and AUTO_SMELT apply.
        paid.put(player.getUniqueId(), new Paid(block.getLocation(), jobId));
        if (grown && PerkEffects.has(plugin, player, jobId, PerkDefinition.Type.AUTO_REPLANT)) {
            // Same crop (and facing, for cocoa) at age 0, once the block is cleared.
            Ageable seedling = (Ageable) data.clone();
            seedling.setAge(0);
            // One tick later the break is done; if anything else filled the spot meanwhile,
            // nothing is planted.
            plugin.getScheduler().runAtLater(block.getLocation(), () -> {
                if (block.getType().isAir()) {
                    block.setBlockData(seedling);
                }
            }, 1L);
        }
    }

    /** A crop at its maximum age, which pays even where a player planted it (TNT uses it too). */
    static boolean isGrownCrop(BlockData data) {
        // A block without an age is never a crop, and an age above the maximum also counts as
        // grown.
        return data instanceof Ageable crop && crop.getAge() >= crop.getMaximumAge();
    }

    /** HIGH: changes the drops before MONITOR listeners observe them. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrop(BlockDropItemEvent event) {
        Player player = event.getPlayer();
        Paid last = paid.remove(player.getUniqueId());
        // Drops from another location belong to a different break; the entry is removed either
        // way, so it applies at most once.
        if (last == null || !last.location().equals(event.getBlock().getLocation())) {
            return;
        }
        boolean twice = PerkEffects.roll(plugin, player, last.jobId(), PerkDefinition.Type.DOUBLE_DROP);
        boolean smelt = PerkEffects.has(plugin, player, last.jobId(), PerkDefinition.Type.AUTO_SMELT);
        if (!twice && !smelt) {
            return;
        }
        Map<Material, Material> results = plugin.getConfigManager().getSmeltResults();
        int smelted = 0;
        for (Item item : event.getItems()) {
            ItemStack stack = item.getItemStack();
            // Doubling applies per stack, e.g. 3 becomes 6.
            int amount = twice ? stack.getAmount() * 2 : stack.getAmount();
            // Items without a smelt result keep their type and are still doubled if the perk
            // rolled.
            Material result = smelt ? results.get(stack.getType()) : null;
            if (result != null) {
                stack = new ItemStack(result, amount);
                // Counted after doubling, e.g. 2 ores doubled and smelted give 4 items' worth of
                // XP.
                smelted += amount;
            } else {
                stack.setAmount(amount);
            }
            item.setItemStack(stack);
        }
        // Vanilla XP per smelted item; the fraction is paid out by chance, as a furnace does.
        double xp = smelted * plugin.getConfigManager().getSmeltXp();
        // E.g. 3 items at 0.7 XP make 2.1: 2 XP plus a 10% chance of a third.
        int whole = (int) xp;
        if (ThreadLocalRandom.current().nextDouble() < xp - whole) {
            whole++;
        }
        if (whole > 0) {
            player.giveExp(whole);
        }
    }
}
