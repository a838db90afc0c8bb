package com.fenvania.scheduler;

import java.util.ArrayList;
import java.util.List;

import com.fenvania.ServerTest;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Folia backend on the stand-in's Folia schedulers (the server has no RegionizedServer, so the Bukkit path runs elsewhere). */
class FoliaImplTest extends ServerTest {

    @Test
    void runsGlobalEntityRegionAndAsyncTasksAndCancels() {
        FoliaImpl folia = new FoliaImpl(plugin);
        StandInPlayer alex = server.join("Alex");
        List<String> ran = new ArrayList<>();

        folia.global(() -> ran.add("global"), 0, 0);
        folia.global(() -> ran.add("later"), 5, 0);
        // Delay 0 and period 2 are expected to run twice before the cancel after four ticks.
        Scheduler.Task timer = folia.global(() -> ran.add("timer"), 0, 2);
        folia.entity(alex, () -> ran.add("entity"), 3);
        folia.location(alex.getLocation(), () -> ran.add("region"), 0);
        folia.async(() -> {
            // The async task runs off the tick, so its add is synchronized on the shared list.
            synchronized (ran) {
                ran.add("async");
            }
        }, 0, 0);

        server.tick(4);
        timer.cancel();
        server.tick(4);
        server.awaitAsync();

        // The list is sorted so the check does not depend on the order in which the schedulers
        // ran.
        assertEquals(List.of("async", "entity", "global", "later", "region", "timer", "timer"),
                ran.stream().sorted().toList());
        // "later", with a delay of 5, is the only task due after the first four ticks.
        assertEquals("later", ran.get(ran.size() - 1));
    }
}
