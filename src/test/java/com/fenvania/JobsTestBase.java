/*
 * Helpers shared by the job tests on top of ServerTest: say returns a command's reply through
 * plain, and act reports whether the plugin accepted an action.
 */
package com.fenvania;

import java.util.List;

import org.bukkit.inventory.Inventory;

import com.fenvania.api.ActionType;
import com.fenvania.api.FenvaNiaProvider;

import standin.StandInPlayer;

/** Helpers of the job tests: plain replies, one paid action, menu lore. */
abstract class JobsTestBase extends ServerTest {

    String say(StandInPlayer player, String line) {
        return plain(run(player, line));
    }

    /**
     * Sends one BREAK action straight through the public API, with amount 1 and null as the fourth
     * argument, without breaking any block.
     */
    boolean act(StandInPlayer player, String target) {
        return FenvaNiaProvider.get().processAction(player, ActionType.BREAK, target, null, 1);
    }

    static List<String> lore(Inventory inventory, int slot) {
        return inventory.getItem(slot).getItemMeta().getLore().stream().map(JobsTestBase::plain).toList();
    }
}
