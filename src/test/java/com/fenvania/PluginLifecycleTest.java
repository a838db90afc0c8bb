package com.fenvania;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginLifecycleTest extends ServerTest {

    @Test
    void enableWritesFilesAndJobSurvivesRestart() {
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "messages_en.yml").isFile());
        assertTrue(new File(data, "local.db").isFile());
        assertNotNull(server.getServicesManager().getRegistration(com.fenvania.api.FenvaNiaApi.class));

        StandInPlayer alex = server.join("Alex");
        String reply = run(alex, "fenvania join miner");
        assertTrue(plugin.getJobManager().getData(alex.getUniqueId()).getJobs().containsKey("miner"), reply);

        restart();
        alex = server.join("Alex");
        server.tick(2);
        assertTrue(plugin.getJobManager().getData(alex.getUniqueId()).getJobs().containsKey("miner"));
        assertEquals(0, server.errors().size(), () -> server.errors().toString());
    }
}
