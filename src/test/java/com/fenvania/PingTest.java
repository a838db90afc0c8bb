/*
 * Tests the priced structure ping for an explorer with the prospector perk. A target must be known
 * and unlocked by the perk level. A found structure is reported with distance and direction,
 * becomes the compass target and is charged for, and a cooldown then blocks the next ping.
 */
package com.fenvania;

import org.bukkit.Location;
import org.bukkit.generator.structure.Structure;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.plugins.StandIns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PingTest extends JobsTestBase {

    @Test
    void pingFindsTheAskedStructureForAPriceThenCoolsDown() {
        config("structure-ping.price", 10.0);
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join explorer");
        assertEquals("You have no structure ping perk (or no target unlocked).", say(alex, "fenvania ping village"));
        // Perk level 1 unlocks only village. The ancient city is nearer at 20 blocks but needs
        // level 2, and it is not chosen for a village ping.
        plugin.getJobManager().getData(alex.getUniqueId()).setPerkLevel("explorer", "prospector", 1);
        StandIns.vault(server).depositPlayer(alex, 100);
        server.world("world").addStructure(Structure.VILLAGE_TAIGA, new Location(server.world("world"), 0, 64, -70));
        server.world("world").addStructure(Structure.ANCIENT_CITY, new Location(server.world("world"), 20, 64, 0));

        assertEquals("Unknown target castle. Available: village", say(alex, "fenvania ping castle"));
        assertEquals("Ancient City unlocks at perk level 2.", say(alex, "fenvania ping ancient_city"));
        run(alex, "fenvania ping village");
        server.tick(30);
        String reply = plain(String.join("\n", alex.messages()));
        // The village at z = -70 is reported as 70 blocks north, and the 10 charged from the 100
        // deposit leaves 90.
        assertTrue(reply.contains("Village found 70 blocks north.") && reply.contains("You paid $10.00."), reply);
        assertEquals(90, balance(alex), 1e-9);
        assertEquals(-70, alex.getCompassTarget().getBlockZ());

        // A ping refused during the cooldown costs nothing.
        assertEquals("You can ping again in 30m.", say(alex, "fenvania ping village"));
        assertEquals(90, balance(alex), 1e-9);
    }
}
