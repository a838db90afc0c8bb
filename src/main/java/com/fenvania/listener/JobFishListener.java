package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Pays FISH keyed by the caught item. A paid catch may be swapped by the RARE_CATCH perk of the
 * job that paid for a random material of that perk's loot.
 */
public class JobFishListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobFishListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only a finished catch that landed an item pays. Bites, failed casts and hooked mobs or
        // players return here.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH || !(event.getCaught() instanceof Item item)) {
            return;
        }
        Player player = event.getPlayer();
        String key = item.getItemStack().getType().name();
        // A catch the processor does not pay never rolls RARE_CATCH.
        if (!plugin.getActionProcessor().process(player, ActionType.FISH, key, null)) {
            return;
        }
        String jobId = PerkEffects.payingJob(plugin, player, ActionType.FISH, key);
        if (jobId == null || !PerkEffects.roll(plugin, player, jobId, PerkDefinition.Type.RARE_CATCH)) {
            return;
        }
        // The loot of every RARE_CATCH perk the player holds in that job.
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        List<Material> loot = new ArrayList<>();
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(jobId).values()) {
            if (perk.type() == PerkDefinition.Type.RARE_CATCH && data.getPerkLevel(jobId, perk.id()) > 0) {
                loot.addAll(perk.loot());
            }
        }
        if (!loot.isEmpty()) {
            // Each listed material is one equal ticket, so a material that two held perks both
            // list is twice as likely. The new stack holds one item.
            item.setItemStack(new ItemStack(loot.get(ThreadLocalRandom.current().nextInt(loot.size()))));
        }
    }
}
