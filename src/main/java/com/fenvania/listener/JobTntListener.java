package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.PlacedBlockTracker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/** TNTBREAK: each block blown up by TNT a player lit, with the placed-block rule. */
public class JobTntListener implements Listener {

    private final FenvaNiaPlugin plugin;

    private record Broken(String key, Location location) {
    }

    public JobTntListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        // Any other explosion leaves player null. Its blocks are still untracked below, but none
        // are collected.
        Player player = event.getEntity() instanceof TNTPrimed tnt && tnt.getSource() instanceof Player source
                ? source : null;
        boolean deny = plugin.getConfigManager().isDenyPlayerPlacedBlocks();
        PlacedBlockTracker tracker = plugin.getPlacedBlockTracker();
        List<Broken> broken = new ArrayList<>();
        // Every explosion untracks its blocks (creepers too), since they are gone.
        for (Block block : event.blockList()) {
            // remove runs first, so every block is untracked whatever the crop test says. A fully
            // grown crop pays even if it was placed.
            boolean placed = tracker.remove(block) && !JobBlockBreakListener.isGrownCrop(block.getBlockData());
            if (player != null && !(placed && deny)) {
                // Read now: the blocks are cleared once the event is over.
                broken.add(new Broken(block.getType().name(), block.getLocation()));
            }
        }
        // broken stays empty whenever player is null, so isOnline is never reached with null.
        if (broken.isEmpty() || !player.isOnline()) {
            return;
        }
        // The explosion may be in another region than the player, so the payment runs on theirs.
        plugin.getScheduler().runEntity(player, () -> {
            for (Broken block : broken) {
                plugin.getActionProcessor().process(player, ActionType.TNTBREAK, block.key(), block.location());
            }
        });
    }
}
