package com.fenvania;

import java.util.List;

import org.bukkit.inventory.Inventory;

import com.fenvania.api.ActionType;
import com.fenvania.api.FenvaNiaProvider;

import standin.StandInPlayer;

/** Helpers of the job tests: plain replies, config edits through reload, one paid action. */
abstract class JobsTestBase extends ServerTest {

    static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    String say(StandInPlayer player, String line) {
        return plain(run(player, line));
    }

    /** Sets path/value pairs in config.yml and runs {@code fenvania admin reload}. */
    void config(Object... pathValues) {
        for (int i = 0; i < pathValues.length; i += 2) {
            plugin.getConfig().set((String) pathValues[i], pathValues[i + 1]);
        }
        plugin.saveConfig();
        console("fenvania admin reload");
        server.tick(1);
    }

    boolean act(StandInPlayer player, String target) {
        return FenvaNiaProvider.get().processAction(player, ActionType.BREAK, target, null, 1);
    }

    static List<String> lore(Inventory inventory, int slot) {
        return inventory.getItem(slot).getItemMeta().getLore().stream().map(JobsTestBase::plain).toList();
    }
}
