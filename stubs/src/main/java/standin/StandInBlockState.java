// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.inventory.BrewerInventory;

/** A snapshot of a block; update() writes it back. Signs and brewing stands have their own kinds. */
public class StandInBlockState implements BlockState {

    protected final StandInBlock block;
    protected final StandInWorld world;
    private final Material original;
    private BlockData data;

    StandInBlockState(StandInBlock block) {
        this.block = block;
        this.world = (StandInWorld) block.getWorld();
        this.data = block.getBlockData();
        this.original = data.getMaterial();
    }

    /**
     * Only signs and brewing stands get their own kind here; in Paper every block with tile data,
     * such as a chest or furnace, has its own state type.
     */
    static BlockState of(StandInBlock block) {
        Material type = block.getType();
        if (type.name().endsWith("_SIGN")) {
            return new SignState(block);
        }
        return type == Material.BREWING_STAND ? new BrewingState(block) : new StandInBlockState(block);
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        return update(force, true);
    }

    /** Without force, fails when the block's material changed since the snapshot. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != original) {
            return false;
        }
        block.setBlockData(data, applyPhysics);
        writeTile();
        return true;
    }

    /** Writes the snapshot's tile data back. */
    protected void writeTile() {
    }

    /** The text of a sign as the world keeps it. */
    record SignText(String[][] lines) {
    }

    /** A sign: text of both sides, kept in the world as tile data. */
    static final class SignState extends StandInBlockState implements Sign {

        private final String[][] lines;

        SignState(StandInBlock block) {
            super(block);
            Object tile = world.tiles().get(block.pos());
            SignText stored = tile instanceof SignText t ? t : new SignText(new String[][] {{"", "", "", ""},
                    {"", "", "", ""}});
            lines = new String[][] {stored.lines()[0].clone(), stored.lines()[1].clone()};
        }

        @Override
        public String getLine(int index) {
            return lines[0][index];
        }

        @Override
        public SignSide getSide(Side side) {
            String[] text = lines[side.ordinal()];
            return new SignSide() {
                @Override
                public void setLine(int index, String line) {
                    text[index] = line == null ? "" : line;
                }
            };
        }

        @Override
        protected void writeTile() {
            world.tiles().put(block.pos(), new SignText(new String[][] {lines[0].clone(), lines[1].clone()}));
        }

        @Override
        public String toString() {
            return "Sign" + Arrays.toString(lines[0]);
        }
    }

    /** A brewing stand: its slots are kept in the world for as long as the stand stands. */
    static final class BrewingState extends StandInBlockState implements BrewingStand {

        BrewingState(StandInBlock block) {
            super(block);
        }

        @Override
        public BrewerInventory getInventory() {
            return (BrewerInventory) world.tiles().computeIfAbsent(block.pos(), p -> new StandInInventory.Brewer(this));
        }
    }
}
