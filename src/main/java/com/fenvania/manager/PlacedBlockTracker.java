package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Remembers which blocks players placed, so breaking them can pay nothing. In memory it keeps an
 * insertion-ordered set of at most {@code limit} positions (the oldest marks go first). With
 * {@code persist} every mark is also written into its chunk's persistent data container, which the
 * world saves, so marks survive restarts and the memory limit.
 *
 * <p>Callers are block event handlers on the block's region thread.
 */
public class PlacedBlockTracker {

    private record Pos(UUID world, int x, int y, int z) {
        static Pos of(Block block) {
            return new Pos(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        }
    }

    private final FenvaNiaPlugin plugin;
    /** Guarded by itself; region threads share it. */
    private final Set<Pos> placed = new LinkedHashSet<>();
    /**
     * These fields are set by configure on reload and read outside the lock.
     */
    private volatile int limit;
    private volatile boolean persist;

    public PlacedBlockTracker(FenvaNiaPlugin plugin, int limit, boolean persist) {
        this.plugin = plugin;
        configure(limit, persist);
    }

    /** Applies a reloaded config; the marks already recorded are kept (trimmed to the new limit). */
    public void configure(int limit, boolean persist) {
        // A negative limit counts as 0, so memory keeps no marks and only persisted chunk marks
        // remain.
        this.limit = Math.max(0, limit);
        this.persist = persist;
        synchronized (placed) {
            trim();
        }
    }

    /** Records that a player placed this block. */
    public void markPlaced(Block block) {
        synchronized (placed) {
            placed.add(Pos.of(block));
            trim();
        }
        // The chunk write happens outside the lock; callers are on the block's region thread.
        if (persist) {
            chunkData(block).set(key(block), PersistentDataType.BYTE, (byte) 1);
        }
    }

    /**
     * Forgets the block (broken or exploded). Returns whether it was marked as placed,
     * so a break handler can test and untrack in one call.
     */
    public boolean remove(Block block) {
        boolean was;
        synchronized (placed) {
            was = placed.remove(Pos.of(block));
        }
        // The chunk mark is cleared even with persist off, so a mark from an earlier persisting
        // run cannot outlive the block; it only counts as placed while persist is on.
        PersistentDataContainer data = chunkData(block);
        NamespacedKey key = key(block);
        if (data.has(key, PersistentDataType.BYTE)) {
            data.remove(key);
            was |= persist;
        }
        return was;
    }

    private void trim() {
        Iterator<Pos> oldest = placed.iterator();
        // LinkedHashSet iterates in insertion order, so the oldest marks go first. Re-marking a
        // position does not move it to the end.
        while (placed.size() > limit && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
    }

    private static PersistentDataContainer chunkData(Block block) {
        return block.getChunk().getPersistentDataContainer();
    }

    /** One key per block, with chunk-relative x/z, e.g. "placed.3.-12.15". */
    private NamespacedKey key(Block block) {
        // "& 15" gives 0..15 for negative coordinates too; e.g. x = -13 gives 3. The chunk's own
        // container supplies the rest of the position.
        return new NamespacedKey(plugin, "placed." + (block.getX() & 15) + "." + block.getY() + "."
                + (block.getZ() & 15));
    }
}
