package com.fenvania.listener;

import com.fenvania.ServerTest;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;

import standin.StandInPlayer;

/** Helpers of the listener tests: a player holding a job, blocks in "world", results read back. */
abstract class ListenerTestBase extends ServerTest {

    StandInPlayer worker(String name, String job) {
        StandInPlayer player = server.join(name);
        // Lets work scheduled by the join run before the command.
        server.tick(2);
        run(player, "fenvania join " + job);
        // So lastMessage and messages show only what follows.
        player.clearMessages();
        return player;
    }

    Block block(int x, Material type) {
        // All test blocks sit at y 60, z 0; x alone tells them apart.
        Block block = server.world("world").getBlockAt(x, 60, 0);
        block.setType(type);
        return block;
    }

    Block crop(int x, Material type, int age) {
        Block block = block(x, type);
        // Throws ClassCastException for a type whose data is not Ageable.
        Ageable data = (Ageable) block.getBlockData();
        data.setAge(age);
        block.setBlockData(data);
        return block;
    }

    double xp(StandInPlayer player, String job) {
        return plugin.getJobManager().getData(player.getUniqueId()).getProgress(job).getXp();
    }

    /** The action key ("TYPE:KEY") the player's job paid most often. */
    String topAction(StandInPlayer player, String job) {
        return plugin.getJobManager().getData(player.getUniqueId()).getStats(job).topAction();
    }

    /** The items lying at a block, as "TYPExAMOUNT". */
    List<String> drops(Block block) {
        // Matches by the block each item's location falls in.
        return block.getWorld().getEntities().stream()
                .filter(e -> e instanceof Item && e.getLocation().getBlock().equals(block))
                .map(e -> ((Item) e).getItemStack())
                .map(stack -> stack.getType() + "x" + stack.getAmount()).toList();
    }
}
