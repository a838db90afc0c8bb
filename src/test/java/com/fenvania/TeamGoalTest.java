/*
 * Checks that a team goal counts stone breaks from every member of one group, pays the whole group
 * on completion and leaves normal job income in place. Each test runs it with a different group
 * plugin. goalSharedAndPaid enables the given plugins and writes a two-stone miner goal into
 * config, then reloads. It puts Alex and Bea in Oak and Cid in Elm through the plugin-specific
 * joinGroup callback.
 */
package com.fenvania;

import com.fenvania.manager.TeamGoalManager;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.plugins.LandsStandIn;
import standin.plugins.SimpleClansStandIn;
import standin.plugins.StandIns;
import standin.plugins.TownyStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamGoalTest extends ServerTest {

    @Test
    void townyTownSharesGoalWhenNamed() {
        // With provider set to towny, the Towny town is used even though Lands is also enabled.
        goalSharedAndPaid("towny", List.of("Lands", "Towny"), TownyStandIn::setTown, "towny:Oak");
    }

    @Test
    void landsLandSharesGoalOnAuto() {
        goalSharedAndPaid("auto", List.of("Lands"), LandsStandIn::addLand, "lands:Oak");
    }

    @Test
    void simpleClansClanSharesGoalOnAuto() {
        goalSharedAndPaid("auto", List.of("SimpleClans"), SimpleClansStandIn::setClan, "simpleclans:Oak");
        // A completed goal must still read as completed after the plugin restarts.
        restart();
        assertTrue(plugin.getTeamGoalManager().getProgress("simpleclans:Oak", "stones").completed());
    }

    private void goalSharedAndPaid(String provider, List<String> plugins, BiConsumer<UUID, String> joinGroup,
                                   String groupId) {
        plugins.forEach(name -> StandIns.enable(server, name));
        config("team-goals.enabled", true, "team-goals.provider", provider,
                "team-goals.goals.stones.job", "miner", "team-goals.goals.stones.targets", List.of("STONE"),
                "team-goals.goals.stones.amount", 2, "team-goals.goals.stones.reward.money", 10,
                "team-goals.goals.stones.reward.commands", List.of("say %player% %group%"));
        assertTrue(plugin.getTeamGoalManager().isActive());

        StandInPlayer alex = miner("Alex", "Oak", joinGroup);
        StandInPlayer bea = miner("Bea", "Oak", joinGroup);
        StandInPlayer cid = miner("Cid", "Elm", joinGroup);
        breakStone(alex, 1);
        // Cid is in Elm, so only Alex's break counts toward Oak's target of 2.
        breakStone(cid, 2);
        TeamGoalManager.Progress progress = plugin.getTeamGoalManager().getProgress(groupId, "stones");
        assertEquals(1, progress.amount());
        assertFalse(progress.completed());

        breakStone(bea, 3);
        server.tick(3);
        assertTrue(progress.completed());
        // Each Oak member has the 10 reward plus 0.1 from one stone break; Cid only has his own
        // 0.1.
        assertEquals(10.1, balance(alex), 1e-9);
        assertEquals(10.1, balance(bea), 1e-9);
        assertEquals(0.1, balance(cid), 1e-9);
        // The %player% and %group% placeholders in the reward command are filled with Alex and
        // Oak.
        assertTrue(server.dispatched().contains("CONSOLE: say Alex Oak"), server.dispatched()::toString);
        assertTrue(String.join("\n", bea.messages()).contains("completed"), bea.messages()::toString);
        breakStone(alex, 4);
        server.tick(3);
        // A break after completion adds only the 0.1 job income (10.1 to 10.2), with no second
        // reward.
        assertEquals(10.2, balance(alex), 1e-9);
    }

    private StandInPlayer miner(String name, String group, BiConsumer<UUID, String> joinGroup) {
        StandInPlayer player = server.join(name);
        server.tick(2);
        run(player, "fenvania join miner");
        // The group is joined after the job, through the callback matching the enabled group
        // plugin.
        joinGroup.accept(player.getUniqueId(), group);
        return player;
    }

    private void breakStone(StandInPlayer player, int x) {
        var block = server.world("world").getBlockAt(x, 60, 0);
        block.setType(Material.STONE);
        player.breakBlock(block);
    }
}
