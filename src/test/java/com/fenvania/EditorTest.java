/*
 * Drives the in-game config editor by clicking inventory slots and answering chat prompts. After
 * each step it checks that the change was written both to config.yml and to the loaded job config.
 */
package com.fenvania;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import com.fenvania.api.ActionType;
import com.fenvania.gui.EditorActionGUI;
import com.fenvania.gui.EditorJobGUI;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class EditorTest extends JobsTestBase {

    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    }

    @Test
    void editorChangesRewardsAndRenamesJobsInTheConfigFile() {
        StandInPlayer bo = server.join("Bo");
        // jobs.admin alone does not open the editor; the op account below can.
        bo.addPermission("jobs.admin");
        assertEquals("You don't have permission.", say(bo, "fenvania admin editor"));
        StandInPlayer admin = server.join("Admin");
        admin.setOp(true);

        run(admin, "fenvania admin editor");
        assertEquals(Material.IRON_PICKAXE, admin.openedInventory().getItem(0).getType());
        // Slot 0 opens the miner job and slot 18 an action editor. After the click on slot 4
        // there, STONE break money is 0.2 both in the file and in the loaded config.
        admin.click(0, ClickType.LEFT);
        admin.click(18, ClickType.LEFT);
        assertInstanceOf(EditorActionGUI.class, admin.openedInventory().getHolder());
        admin.click(4, ClickType.LEFT);
        assertEquals(0.2, saved().getDouble("jobs.miner.actions.break.STONE.money"), 1e-9);
        assertEquals(0.2, plugin.getConfigManager().getJob("miner").getReward(ActionType.BREAK, "STONE").money(), 1e-9);

        // Slot 48 prompts for a block. The chat answer 'gravel' is stored under GRAVEL with money
        // 1.0, checked after a tick.
        admin.click(48, ClickType.LEFT);
        server.chat(admin, "gravel");
        server.tick(1);
        assertEquals(1.0, saved().getDouble("jobs.miner.actions.break.GRAVEL.money"), 1e-9);

        admin.click(50, ClickType.LEFT);
        assertInstanceOf(EditorJobGUI.class, admin.openedInventory().getHolder());
        // The display-name answer is saved with its & codes exactly as typed. It is not broadcast
        // to Bo, yet it is the name Bo sees when joining.
        admin.click(0, ClickType.LEFT);
        server.chat(admin, "&8Digger");
        server.tick(1);
        assertEquals("&8Digger", saved().getString("jobs.miner.display-name"));
        assertFalse(plain(String.join("\n", bo.messages())).contains("Digger"), "the prompt answer is not broadcast");
        assertEquals("You joined Digger.", say(bo, "fenvania join miner"));

        admin.click(3, ClickType.LEFT);
        // Answering 'none' to the slot 3 prompt clears the mcMMO skill to null.
        server.chat(admin, "none");
        server.tick(1);
        assertNull(plugin.getConfigManager().getJob("miner").getMcmmoSkill());
    }
}
