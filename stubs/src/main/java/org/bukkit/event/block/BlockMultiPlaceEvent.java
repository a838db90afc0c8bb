// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A placement of several blocks at once (beds, doors); it reaches BlockPlaceEvent handlers. */
public class BlockMultiPlaceEvent extends BlockPlaceEvent {

    private final List<BlockState> states;

    public BlockMultiPlaceEvent(List<BlockState> states, Block clicked, ItemStack itemInHand, Player thePlayer,
            boolean canBuild) {
        super(states.get(0).getBlock(), states.get(0), clicked, itemInHand, thePlayer, canBuild, EquipmentSlot.HAND);
        this.states = new ArrayList<>(states);
    }

    public List<BlockState> getReplacedBlockStates() {
        return new ArrayList<>(states);
    }
}
