// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/** A block position of a stand-in world; it reads and writes the world's map. */
public final class StandInBlock implements Block {

    /** What breaking a block gives without silk touch, when it is not the block itself. */
    private static final Map<Material, Material> DROPS = Map.ofEntries(Map.entry(Material.STONE, Material.COBBLESTONE),
            Map.entry(Material.DEEPSLATE, Material.COBBLED_DEEPSLATE), Map.entry(Material.GRASS_BLOCK, Material.DIRT),
            Map.entry(Material.COAL_ORE, Material.COAL), Map.entry(Material.DEEPSLATE_COAL_ORE, Material.COAL),
            Map.entry(Material.IRON_ORE, Material.RAW_IRON), Map.entry(Material.DEEPSLATE_IRON_ORE, Material.RAW_IRON),
            Map.entry(Material.COPPER_ORE, Material.RAW_COPPER),
            Map.entry(Material.DEEPSLATE_COPPER_ORE, Material.RAW_COPPER),
            Map.entry(Material.GOLD_ORE, Material.RAW_GOLD), Map.entry(Material.DEEPSLATE_GOLD_ORE, Material.RAW_GOLD),
            Map.entry(Material.DIAMOND_ORE, Material.DIAMOND), Map.entry(Material.DEEPSLATE_DIAMOND_ORE, Material.DIAMOND),
            Map.entry(Material.EMERALD_ORE, Material.EMERALD), Map.entry(Material.DEEPSLATE_EMERALD_ORE, Material.EMERALD),
            Map.entry(Material.LAPIS_ORE, Material.LAPIS_LAZULI),
            Map.entry(Material.DEEPSLATE_LAPIS_ORE, Material.LAPIS_LAZULI),
            Map.entry(Material.REDSTONE_ORE, Material.REDSTONE), Map.entry(Material.DEEPSLATE_REDSTONE_ORE, Material.REDSTONE),
            Map.entry(Material.NETHER_QUARTZ_ORE, Material.QUARTZ), Map.entry(Material.NETHER_GOLD_ORE, Material.GOLD_NUGGET),
            Map.entry(Material.CARROTS, Material.CARROT), Map.entry(Material.POTATOES, Material.POTATO),
            Map.entry(Material.BEETROOTS, Material.BEETROOT), Map.entry(Material.COCOA, Material.COCOA_BEANS),
            Map.entry(Material.SWEET_BERRY_BUSH, Material.SWEET_BERRIES), Map.entry(Material.REDSTONE_WIRE, Material.REDSTONE),
            Map.entry(Material.TRIPWIRE, Material.STRING), Map.entry(Material.WALL_TORCH, Material.TORCH));

    private final StandInWorld world;
    private final StandInWorld.Pos pos;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.pos = new StandInWorld.Pos(x, y, z);
    }

    @Override
    public Material getType() {
        return world.data(pos).getMaterial();
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored and neighbouring blocks are never updated, unlike Paper, which
        // runs block physics when it is true; the same holds for setBlockData.
        world.setData(pos, type.createBlockData());
    }

    @Override
    public BlockData getBlockData() {
        return world.data(pos);
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setData(pos, data);
    }

    @Override
    public BlockState getState() {
        return StandInBlockState.of(this);
    }

    StandInWorld.Pos pos() {
        return pos;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public Location getLocation() {
        return new Location(world, pos.x(), pos.y(), pos.z());
    }

    @Override
    public int getX() {
        return pos.x();
    }

    @Override
    public int getY() {
        return pos.y();
    }

    @Override
    public int getZ() {
        return pos.z();
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(pos.x() + modX, pos.y() + modY, pos.z() + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /** One item: the block itself with silk touch, else what the block gives (ores their raw item...). */
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        // The tool matters only for silk touch: unlike Paper, which uses the block's loot table,
        // fortune, a missing or wrong tool and random counts change nothing here, so stone broken
        // by hand still gives one cobblestone.
        Material type = getType();
        boolean silk = tool != null && tool.containsEnchantment(Enchantment.SILK_TOUCH);
        Material drop = silk ? type : DROPS.getOrDefault(type, type);
        return drop.isAir() || !drop.isItem() ? List.of() : List.of(new ItemStack(drop));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.pos.equals(pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), pos);
    }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + "," + pos.x() + "," + pos.y() + "," + pos.z() + "=" + getType() + "}";
    }
}
