/*
 * Tests of the perk menu opened by the perks command. Slot 4 shows the perk points left, and slots
 * from 9 onward hold the job's perks. The tests cover buying with points, the level and
 * required-perk checks, a perk's maximum level, a perk that grants a permission until an admin
 * reset, and extra points from prestige.
 */
package com.fenvania;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import com.fenvania.gui.PerkGUI;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PerkTest extends JobsTestBase {

    @Test
    void perkMenuBuysPerksThatRaisePayouts() {
        // A zero switch cooldown and the jobs.limit.2 permission let the player hold miner and
        // woodcutter together.
        config("job-switch-cooldown.default-seconds", 0);
        StandInPlayer alex = server.join("Alex");
        alex.addPermission("jobs.limit.2");
        run(alex, "fenvania join miner");
        run(alex, "fenvania join woodcutter");
        console("fenvania admin set Alex miner 3");
        run(alex, "fenvania perks");
        assertInstanceOf(PerkGUI.class, alex.openedInventory().getHolder());
        // At miner level 3 the player has 3 perk points.
        assertTrue(lore(alex.openedInventory(), 4).contains("Perk points: 3"));

        // Slot 9 is Wealth and slot 10 is a perk that needs level 5. Buying Wealth level 1 costs
        // one point and raises a diamond's pay from 5 to 5.25, a 5% gain.
        alex.click(9, ClickType.LEFT);
        assertEquals("Perk Wealth upgraded to level 1.", plain(alex.lastMessage()));
        assertTrue(lore(alex.openedInventory(), 4).contains("Perk points: 2"));
        alex.click(10, ClickType.LEFT);
        assertEquals("Requires job level 5.", plain(alex.lastMessage()));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(5.25, balance(alex), 1e-9);

        run(alex, "fenvania perks woodcutter");
        // The first click buys the slot 9 woodcutter perk and leaves no points for the second
        // click. That one level raises the XP from OAK_LOG from 2 to 2.1.
        alex.click(9, ClickType.LEFT);
        alex.click(9, ClickType.LEFT);
        assertEquals("You need 1 perk point(s).", plain(alex.lastMessage()));
        assertTrue(act(alex, "OAK_LOG"));
        assertEquals(2.1, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("woodcutter").getXp(), 1e-9);
    }

    @Test
    void permissionPerkGrantsItsPermissionUntilReset() {
        config("job-switch-cooldown.default-seconds", 0);
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join crafter");
        console("fenvania admin set Alex crafter 25");
        run(alex, "fenvania perks crafter");
        // At crafter level 25, slot 9 holds Side Job, which grants jobs.limit.2 and so allows a
        // second job.
        alex.click(9, ClickType.LEFT);
        assertEquals("Perk Side Job upgraded to level 1.", plain(alex.lastMessage()));
        assertTrue(alex.hasPermission("jobs.limit.2"));
        assertEquals("You joined Miner.", say(alex, "fenvania join miner"));

        // The admin reset sets the perk level back to 0 and takes the granted permission away.
        assertEquals("Perks of Alex in Crafter reset.", plain(console("fenvania admin resetperks Alex crafter")));
        assertFalse(alex.hasPermission("jobs.limit.2"));
        assertEquals(0, plugin.getJobManager().getData(alex.getUniqueId()).getPerkLevel("crafter", "second_job"));
    }

    @Test
    void perkRequirementsMaxLevelAndPrestigePoints() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        console("fenvania admin set Alex miner 20");
        run(alex, "fenvania perks miner");
        // Slot 11, Hot Pick, requires Lucky Strike in slot 10. Six clicks on slot 10 reach its
        // maximum, after which Hot Pick can be bought.
        alex.click(11, ClickType.LEFT);
        assertEquals("Requires perk Lucky Strike first.", plain(alex.lastMessage()));
        for (int i = 0; i < 6; i++) {
            alex.click(10, ClickType.LEFT);
        }
        assertEquals("This perk is already maxed.", plain(alex.lastMessage()));
        alex.click(11, ClickType.LEFT);
        assertEquals("Perk Hot Pick upgraded to level 1.", plain(alex.lastMessage()));
        assertTrue(lore(alex.openedInventory(), 4).contains("Perk points: 5"));
        // With the same perks bought, raising prestige from 0 to 2 raises the points left from 5
        // to 15, 10 more for the two prestige levels.
        console("fenvania admin setprestige Alex miner 2");
        run(alex, "fenvania perks miner");
        assertTrue(lore(alex.openedInventory(), 4).contains("Perk points: 15"));
        alex.click(9, ClickType.LEFT);
        alex.click(9, ClickType.LEFT);
        // Two more Wealth levels show the effect stepping from 10% to 15%, which fits 5% per
        // level.
        assertTrue(lore(alex.openedInventory(), 9).contains("Effect: 10% -> 15%"));
    }
}
