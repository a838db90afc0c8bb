package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import io.papermc.paper.event.player.PlayerTradeEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Pays VTRADE for each trade with a villager or wandering trader, keyed by the result item. */
public class JobTradeListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobTradeListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTrade(PlayerTradeEvent event) {
        // One call per trade, keyed only by the result's type. The result's stack size is not
        // passed.
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.VTRADE,
                event.getTrade().getResult().getType().name(), null);
    }
}
