package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.SignManager;
import com.fenvania.storage.SignRepository.SignRow;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Job signs. A sign written with {@code [fenvania]} on line 1 by a player with {@code jobs.admin}
 * becomes one: line 2 the type (join, leave, info, top), line 3 the job ({@code top} also takes
 * {@code total}), line 4 the rank of a top sign. Right-click runs it; only admins may break it.
 */
public class SignListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public SignListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        if (!SignManager.TAG.equalsIgnoreCase(line(event, 0))) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("jobs.admin")) {
            // The typed text stays as a plain sign; only the message goes out.
            plugin.getMessageManager().send(player, "general.no-permission");
            return;
        }
        int rank;
        try {
            rank = Integer.parseInt(line(event, 3));
        } catch (NumberFormatException e) {
            rank = 1;
        }
        SignManager signs = plugin.getSignManager();
        SignRow row = signs.create(event.getBlock(), line(event, 1), line(event, 2), rank);
        // When null comes back, no job sign was made and the text stays as typed.
        if (row == null) {
            plugin.getMessageManager().send(player, "sign.invalid");
            return;
        }
        String[] lines = signs.lines(row);
        // The typed text is replaced by what the manager renders for the row.
        for (int i = 0; i < lines.length; i++) {
            event.setLine(i, lines[i]);
        }
        plugin.getMessageManager().send(player, "sign.created");
    }

    /**
     * Not ignoreCancelled: protection plugins often deny interaction at spawn, where job signs
     * stand, and an admin placed the sign there on purpose.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Only the main hand, so one click runs the sign once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null
                || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        SignManager signs = plugin.getSignManager();
        // Only registered positions go further; any other sign behaves as usual.
        SignRow row = signs.get(block.getLocation());
        if (row == null) {
            return;
        }
        // A sign that went missing (e.g. its support broke) is forgotten.
        if (!(block.getState() instanceof Sign)) {
            signs.remove(block.getLocation());
            return;
        }
        // Cancelled so the sign editor does not open.
        event.setCancelled(true);
        signs.click(event.getPlayer(), row);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        SignManager signs = plugin.getSignManager();
        if (signs.get(block.getLocation()) == null) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("jobs.admin")) {
            // Cancelled for non-admins, so the sign and its row both stay.
            event.setCancelled(true);
            plugin.getMessageManager().send(player, "general.no-permission");
            return;
        }
        // The row is dropped only once the break is allowed at this priority.
        signs.remove(block.getLocation());
        plugin.getMessageManager().send(player, "sign.removed");
    }

    private static String line(SignChangeEvent event, int index) {
        String text = event.getLine(index);
        // A null line reads as empty, so the tag test and the rank parse never see null.
        return text == null ? "" : text.trim();
    }
}
