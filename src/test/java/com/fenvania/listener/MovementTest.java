/*
 * Checks explorer pay for moving: the first entry into a chunk, limits per minute and on stored
 * chunks, and separate walked and glided distances. Players move to (x, 64, 0), so the chunk's x
 * is x / 16 rounded down: 20 is chunk 1:0 and 40 is chunk 2:0. Explored chunks are read from the
 * job data, including after a quit and rejoin.
 */
package com.fenvania.listener;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MovementTest extends ListenerTestBase {

    private void walk(StandInPlayer player, double x) {
        player.move(new Location(server.world("world"), x, 64, 0));
    }

    /** Steps of 10 blocks back and forth inside chunk 0:0, so no new chunk is entered. */
    private void pace(StandInPlayer player, int blocks) {
        // Integer division: 90 blocks gives nine steps, and any remainder under 10 is dropped.
        for (int i = 0; i < blocks / 10; i++) {
            // A player away from x = 1 goes there first, after which the steps alternate between 1
            // and 11.
            walk(player, player.getLocation().getX() == 1 ? 11 : 1);
        }
    }

    @Test
    void enteringANewChunkPaysOnceAndIsStored() {
        StandInPlayer alex = worker("Alex", "explorer");
        walk(alex, 20);
        walk(alex, 0);
        walk(alex, 20);
        // Two first entries pay 0.5 each, and the second walk into chunk 1:0 pays nothing.
        assertEquals(1.0, balance(alex), 1e-9);
        assertEquals("EXPLORE:WORLD", topAction(alex, "explorer"));
        alex.setGliding(true);
        walk(alex, 40);
        // Gliding into chunk 2:0 adds only 0.05.
        assertEquals(1.05, balance(alex), 1e-9);

        server.quit("Alex");
        server.tick(2);
        alex = server.join("Alex");
        server.tick(2);
        assertTrue(plugin.getJobManager().getData(alex.getUniqueId()).getExploredChunks()
                .containsAll(List.of("world:0:0", "world:1:0", "world:2:0")));
        walk(alex, 20);
        // Chunk 1:0 was loaded back on join, so walking into it again pays nothing.
        assertEquals(1.05, balance(alex), 1e-9);
    }

    @Test
    void chunksOverThePerMinuteLimitOrTheStoredCapAreNeitherStoredNorPaid() {
        config("explore.max-chunks-per-minute", 1);
        StandInPlayer alex = worker("Alex", "explorer");
        walk(alex, 20);
        walk(alex, 40);
        // With one chunk a minute, chunk 2:0 is neither paid nor stored.
        assertEquals(0.5, balance(alex), 1e-9);
        config("explore.max-chunks-per-minute", 0, "explore.max-stored-chunks", 2);
        walk(alex, 60);
        walk(alex, 80);
        // A limit of 0 does not block chunk 3:0, but the cap of 2 stops chunk 5:0 at x = 80.
        assertEquals(1.0, balance(alex), 1e-9);
        assertEquals(Set.of("world:1:0", "world:3:0"),
                plugin.getJobManager().getData(alex.getUniqueId()).getExploredChunks());
    }

    @Test
    void walkingAndGlidingPayPerBlocksEachOnItsOwnDistance() {
        StandInPlayer alex = worker("Alex", "explorer");
        walk(alex, 1);
        pace(alex, 90);
        alex.setGliding(true);
        pace(alex, 20);
        assertEquals(0, balance(alex), 1e-9);
        pace(alex, 80);
        // Distances count apart: 90 walked and 20 glided pay nothing, and 80 more glided (100
        // glided in all) pays 0.1.
        assertEquals(0.1, balance(alex), 1e-9);
        assertEquals("ELYTRA:WORLD", topAction(alex, "explorer"));
        alex.setGliding(false);
        pace(alex, 10);
        // The 10 walked blocks added to the 90 pay the second 0.1.
        assertEquals(0.2, balance(alex), 1e-9);
        assertEquals(1, xp(alex, "explorer"), 1e-9);
    }
}
