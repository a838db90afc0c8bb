package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.command.FenvaNiaCommand;
import com.fenvania.gui.JobInfoGUI;
import com.fenvania.gui.JobTopGUI;
import com.fenvania.model.JobDefinition;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.storage.SignRepository;
import com.fenvania.storage.SignRepository.SignRow;
import com.fenvania.util.MessageManager;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Player;

/**
 * Job signs: join, leave and info signs for one job, and top-list signs showing one rank of a job's
 * board or of the total board. Signs are kept in memory by block and stored in {@code job_signs}.
 */
public class SignManager {

    /** First line that turns a sign into a job sign. */
    public static final String TAG = "[fenvania]";
    private static final String JOIN = "join";
    private static final String LEAVE = "leave";
    private static final String INFO = "info";
    private static final String TOP = "top";
    private static final Set<String> TYPES = Set.of(JOIN, LEAVE, INFO, TOP);

    private final FenvaNiaPlugin plugin;
    private final SignRepository repository;
    /** Keyed by world:x:y:z. */
    private final Map<String, SignRow> signs = new ConcurrentHashMap<>();

    public SignManager(FenvaNiaPlugin plugin, SignRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
    }

    private static String key(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }

    private static String key(Location location) {
        return key(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Reloads all signs from the database, on the calling thread. */
    public void load() {
        Map<String, SignRow> loaded = new ConcurrentHashMap<>();
        for (SignRow row : repository.loadAll()) {
            loaded.put(key(row.world(), row.x(), row.y(), row.z()), row);
        }
        // Updated in place rather than rebuilt, so lookups during a reload never see an empty map.
        // Signs gone from the database are dropped.
        signs.keySet().retainAll(loaded.keySet());
        signs.putAll(loaded);
    }

    /** The job sign at a block, or null. */
    public SignRow get(Location location) {
        // Returns null for a location without a world, because building its key would need the
        // world's name.
        return location.getWorld() == null ? null : signs.get(key(location));
    }

    /**
     * Registers the sign at a block. {@code type} is join, leave, info or top; {@code jobId} names a
     * job, and for top it may also be blank or "total" for the total board; {@code rank} (1-based)
     * is used by top signs. Returns null when the type or the job is unknown.
     */
    public SignRow create(Block block, String type, String jobId, int rank) {
        String signType = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        if (!TYPES.contains(signType)) {
            return null;
        }
        String job = jobId == null ? "" : jobId.trim();
        String storedJob;
        // A top sign with a blank job or "total" (any case) stores a null job, which means the
        // total board.
        if (signType.equals(TOP) && (job.isEmpty() || job.equalsIgnoreCase(LeaderboardCache.TOTAL))) {
            storedJob = null;
        } else {
            JobDefinition definition = plugin.getConfigManager().getJob(job);
            if (definition == null) {
                return null;
            }
            // Stores the definition's id rather than the text typed on the sign.
            storedJob = definition.getId();
        }
        SignRow row = new SignRow(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(),
                signType, storedJob, signType.equals(TOP) ? Math.max(1, rank) : 1);
        // Registered in memory first, so the sign works at once while the database write runs
        // asynchronously.
        signs.put(key(row.world(), row.x(), row.y(), row.z()), row);
        plugin.getScheduler().runAsync(() -> repository.save(row));
        return row;
    }

    /** Forgets the job sign at a block. Returns false if none was registered there. */
    public boolean remove(Location location) {
        SignRow row = get(location);
        // remove(key, row) only succeeds if the entry is still this row, so two racing removals
        // delete the database row once.
        if (row == null || !signs.remove(key(location), row)) {
            return false;
        }
        plugin.getScheduler().runAsync(() -> repository.delete(row.world(), row.x(), row.y(), row.z()));
        return true;
    }

    /** The four colored lines a sign shows, in the default locale (a sign is seen by everyone). */
    public String[] lines(SignRow row) {
        MessageManager messages = plugin.getMessageManager();
        String job;
        if (row.jobId() == null) {
            job = messages.getFragment(null, "command.top-total");
        } else {
            JobDefinition definition = plugin.getConfigManager().getJob(row.jobId());
            job = definition != null ? messages.jobName(null, definition) : row.jobId();
        }
        String[] lines;
        if (row.type().equals(TOP)) {
            PlayerJobRepository.TopEntry entry = plugin.getLeaderboardCache().get(row.jobId(), row.position());
            lines = new String[]{
                    messages.getFragment(null, "sign.top-header", "rank", String.valueOf(row.position())),
                    job,
                    entry == null ? messages.getFragment(null, "sign.top-empty")
                            : messages.getFragment(null, "sign.top-player", "player", entry.name()),
                    entry == null ? "" : messages.getFragment(null, "sign.top-level",
                            "level", String.valueOf(entry.level()), "prestige", String.valueOf(entry.prestige()))};
        } else {
            // Picks the sign.join, sign.leave or sign.info fragment by type.
            lines = new String[]{messages.getFragment(null, "sign.header"),
                    messages.getFragment(null, "sign." + row.type()), job, ""};
        }
        for (int i = 0; i < lines.length; i++) {
            // Colors are applied after all placeholders are filled.
            lines[i] = MessageManager.colorize(lines[i]);
        }
        return lines;
    }

    /** Rewrites every top-list sign from the leaderboard cache; the blocks are written on their region thread. */
    public void refreshToplists() {
        for (SignRow row : signs.values()) {
            if (!row.type().equals(TOP)) {
                continue;
            }
            World world = plugin.getServer().getWorld(row.world());
            if (world == null) {
                continue;
            }
            // Text is built here from the leaderboard cache; only the block write goes to the
            // region thread.
            String[] lines = lines(row);
            Location location = new Location(world, row.x(), row.y(), row.z());
            plugin.getScheduler().runAt(location, () -> {
                // Signs in unloaded chunks keep their text until a later refresh.
                if (!world.isChunkLoaded(row.x() >> 4, row.z() >> 4)) {
                    return;
                }
                BlockState state = world.getBlockAt(row.x(), row.y(), row.z()).getState();
                if (!(state instanceof Sign sign)) {
                    // A block that is no longer a sign is unregistered, which also deletes its
                    // database row.
                    remove(location);
                    return;
                }
                // Only the front side is written.
                SignSide side = sign.getSide(Side.FRONT);
                for (int i = 0; i < lines.length; i++) {
                    side.setLine(i, lines[i]);
                }
                // Changes to the state take effect only after update().
                sign.update();
            });
        }
    }

    /** Runs a sign's action for the player who right-clicked it (on that player's thread). */
    public void click(Player player, SignRow row) {
        MessageManager messages = plugin.getMessageManager();
        if (!player.hasPermission("jobs.use")) {
            messages.send(player, "general.no-permission");
            return;
        }
        JobDefinition job = row.jobId() == null ? null : plugin.getConfigManager().getJob(row.jobId());
        // Only the total top list has no job; any other sign whose job is gone does nothing.
        if (job == null && (row.jobId() != null || !row.type().equals(TOP))) {
            messages.send(player, "general.unknown-job", "job", String.valueOf(row.jobId()));
            return;
        }
        switch (row.type()) {
            case JOIN -> FenvaNiaCommand.sendJoinResult(plugin, player, job,
                    plugin.getJobManager().join(player, job.getId()));
            case LEAVE -> {
                // Checked first so a player without the job gets "job.not-joined". Nothing is sent
                // here when leave reports left() as false.
                if (!plugin.getJobManager().getData(player.getUniqueId()).hasJob(job.getId())) {
                    messages.send(player, "job.not-joined");
                    return;
                }
                JobManager.LeaveResult result = plugin.getJobManager().leave(player, job.getId());
                if (result.left()) {
                    messages.send(player, "job.left", "job", messages.jobName(player, job),
                            "old", String.valueOf(result.oldLevel()), "new", String.valueOf(result.newLevel()));
                }
            }
            case INFO -> JobInfoGUI.open(plugin, player, job);
            case TOP -> {
                if (job != null) {
                    JobTopGUI.open(plugin, player, job);
                } else {
                    // The total board has no menu; the command prints it in chat.
                    plugin.getServer().dispatchCommand(player, "fenvania top total");
                }
            }
            default -> { }
        }
    }
}
