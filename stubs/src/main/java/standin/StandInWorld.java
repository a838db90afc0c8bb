// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.StructureSearchResult;

/** A world: blocks in a map (air where nothing was set), chunks with data, entities and the structures a run adds. */
public class StandInWorld implements World {

    /** A block position. */
    record Pos(int x, int y, int z) {
    }

    private final String name;
    private final Map<Pos, BlockData> blocks = new ConcurrentHashMap<>();
    private final Map<Pos, Object> tiles = new ConcurrentHashMap<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<StructureSearchResult> structures = new CopyOnWriteArrayList<>();
    private final StandInDataContainer data = new StandInDataContainer();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        // The UID here is a name-based UUID built from the world name, so two worlds with the same
        // name share one; Paper keeps a UID stored with each world's files instead.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    BlockData data(Pos pos) {
        return blocks.getOrDefault(pos, AIR).clone();
    }

    /** Sets a block; a new material drops the old block's tile data (sign text, brewing stand slots). */
    void setData(Pos pos, BlockData blockData) {
        BlockData old = blocks.get(pos);
        if (old == null || old.getMaterial() != blockData.getMaterial()) {
            tiles.remove(pos);
        }
        if (blockData.getMaterial() == Material.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, blockData.clone());
        }
    }

    Map<Pos, Object> tiles() {
        return tiles;
    }

    private static final BlockData AIR = StandInBlockData.create(Material.AIR);

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new StandInChunk(this, x, z));
    }

    @Override
    public Chunk getChunkAt(Block block) {
        return getChunkAt(block.getX() >> 4, block.getZ() >> 4);
    }

    /**
     * Every chunk counts as loaded in this stub, unlike Paper, which reports only the chunks
     * currently in memory.
     */
    @Override
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    /**
     * The spawn is always 0, 64, 0 in this stub; Paper returns the world's own spawn point, which
     * can be set.
     */
    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : Bukkit.getServer() == null ? List.<Player>of() : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>(entities);
        out.addAll(getPlayers());
        return out;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawnEntity(location, type, false);
    }

    /** Spawns an entity of that type; fromMobSpawner marks it as a spawner's mob. */
    public Entity spawnEntity(Location location, EntityType type, boolean fromMobSpawner) {
        if (!type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        Location at = location.clone();
        at.setWorld(this);
        Entity entity = StandInEntity.spawn(type, at, fromMobSpawner);
        entities.add(entity);
        return entity;
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        Item drop = (Item) spawnEntity(location, EntityType.ITEM);
        drop.setItemStack(item.clone());
        return drop;
    }

    /**
     * Items land exactly at the given location here; Paper's natural drop adds a small random
     * offset.
     */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    /** Places a structure that locateNearestStructure can then find. */
    public void addStructure(Structure structure, Location location) {
        Location at = location.clone();
        at.setWorld(this);
        structures.add(new StructureSearchResult() {
            @Override
            public Structure getStructure() {
                return structure;
            }

            @Override
            public Location getLocation() {
                return at.clone();
            }
        });
    }

    /**
     * The findUnexplored argument is ignored, and only structures placed through addStructure are
     * found, not ones in generated terrain as in Paper.
     */
    @Override
    public StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius,
            boolean findUnexplored) {
        StructureSearchResult best = null;
        double bestDistance = Double.MAX_VALUE;
        int cx = origin.getBlockX() >> 4;
        int cz = origin.getBlockZ() >> 4;
        for (StructureSearchResult found : structures) {
            Location at = found.getLocation();
            double dx = at.getX() - origin.getX();
            double dz = at.getZ() - origin.getZ();
            double distance = dx * dx + dz * dz;
            if (found.getStructure().equals(structure) && Math.abs((at.getBlockX() >> 4) - cx) <= radius
                    && Math.abs((at.getBlockZ() >> 4) - cz) <= radius && distance < bestDistance) {
                best = found;
                bestDistance = distance;
            }
        }
        return best;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
