/*
 * Finds the nearest structure that a player's strongest structure-ping perk unlocks, then reports
 * its distance and compass direction. ping checks the perk through owned, picks the targets,
 * applies the busy check, the cooldown and the price, and builds a queue of per-structure,
 * per-ring searches. step runs one queue entry per tick, keeping the nearest match, and finish
 * reports it. finish also sets the cooldown and refunds the price when nothing was found. The
 * searching set and the readyAt map, both keyed by player UUID, are shared across calls; forget
 * clears only the in-flight mark.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.StructurePingSettings;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.StructureSearchResult;

/** Finds the nearest allowed structure within the configured radius. */
public class StructurePingManager {
    /**
     * Converts the block radius into a ring count in ping: a radius of 1000 gives 1000 / 320 =
     * 3.125, which rounds up to 4 rings.
     */
    private static final int MIN_SPACING_CHUNKS = 20;
    /**
     * Order matters: direction returns sector n as the point 45·n degrees clockwise from north.
     */
    private static final String[] DIRECTIONS = {
            "north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"
    };

    private final FenvaNiaPlugin plugin;
    /**
     * Epoch millis at which each player may ping again; a missing entry reads as 0, so there is no
     * wait.
     */
    private final Map<UUID, Long> readyAt = new ConcurrentHashMap<>();
    /**
     * Players with a search in flight; a second ping is refused until finish, an offline step or
     * forget removes them.
     */
    private final Set<UUID> searching = ConcurrentHashMap.newKeySet();

    public StructurePingManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** An owned ping perk and its level. */
    private record Owned(PerkDefinition perk, int level) {
    }

    /** The strongest ping perk the player owns. */
    private Owned owned(Player player) {
        // Returning null makes ping answer with no-perk and makes unlockedIds return an empty
        // list.
        if (!plugin.getConfigManager().features().perks().enabled()) {
            return null;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        Owned best = null;
        // Only jobs the player still holds count; perk levels stored under other jobs are ignored.
        for (String jobId : data.getJobs().keySet()) {
            Map<String, Integer> perks = data.getPerks().get(jobId);
            if (perks == null) {
                continue;
            }
            for (Map.Entry<String, Integer> entry : perks.entrySet()) {
                PerkDefinition perk = plugin.getConfigManager().getPerk(jobId, entry.getKey());
                if (perk == null || perk.type() != PerkDefinition.Type.STRUCTURE_PING
                        || entry.getValue() <= 0) {
                    continue;
                }
                // The stored level is capped at the perk's maximum, so a stored 7 with a maximum
                // of 5 counts as 5. The strict comparison keeps the first perk on ties.
                int level = Math.min(entry.getValue(), perk.maxLevel());
                if (best == null || level > best.level) {
                    best = new Owned(perk, level);
                }
            }
        }
        return best;
    }

    /** The target ids this player can ask for. */
    public List<String> unlockedIds(Player player) {
        Owned owned = owned(player);
        List<String> ids = new ArrayList<>();
        if (owned == null) {
            return ids;
        }
        for (StructurePingSettings.Target target : settings().unlocked(owned.level)) {
            ids.add(target.id());
        }
        return ids;
    }

    /** The display name of a target in the given language. */
    public String targetName(CommandSender viewer, String id) {
        String name = plugin.getMessageManager().find(viewer, "ping.targets." + id);
        // Without a translation the id is turned into a readable name, so "ancient_city" becomes
        // "Ancient city".
        return name != null ? name : id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1).replace('_', ' ');
    }

    public String targetNames(CommandSender viewer, List<StructurePingSettings.Target> targets) {
        List<String> names = new ArrayList<>();
        for (StructurePingSettings.Target target : targets) {
            names.add(targetName(viewer, target.id()));
        }
        return String.join(", ", names);
    }

    /** Start a search. {@code requested} is a target id, or {@code null} for the nearest one. */
    public void ping(Player player, String requested) {
        MessageManager messages = plugin.getMessageManager();
        StructurePingSettings settings = settings();
        Owned owned = owned(player);
        if (owned == null) {
            messages.send(player, "ping.no-perk");
            return;
        }
        List<StructurePingSettings.Target> unlocked = settings.unlocked(owned.level);

        List<StructurePingSettings.Target> wanted;
        String label;
        if (requested == null) {
            wanted = unlocked;
            label = messages.getFragment(player, "ping.any");
        } else {
            // The lookup is lowercased, so "Village" finds the "village" target.
            StructurePingSettings.Target target =
                    settings.targets().get(requested.toLowerCase(Locale.ROOT));
            if (target == null) {
                messages.send(player, "ping.unknown-target",
                        "target", requested,
                        "targets", String.join(", ", unlockedIds(player)));
                return;
            }
            if (target.level() > owned.level) {
                messages.send(player, "ping.locked",
                        "target", targetName(player, target.id()),
                        "level", String.valueOf(target.level()));
                return;
            }
            wanted = List.of(target);
            label = targetName(player, target.id());
        }
        // Empty when the perk level unlocks no targets, which is reported the same as having no
        // perk.
        if (wanted.isEmpty()) {
            messages.send(player, "ping.no-perk");
            return;
        }

        UUID uuid = player.getUniqueId();
        // Busy and cooldown are checked before charging, so a refused ping costs nothing.
        if (searching.contains(uuid)) {
            messages.send(player, "ping.busy");
            return;
        }
        // Remaining wait in milliseconds, rounded up to whole seconds for the message: 1500 ms
        // becomes (1500 + 999) / 1000 = 2. The bypass permission skips only the cooldown, not the
        // busy check.
        long wait = readyAt.getOrDefault(uuid, 0L) - System.currentTimeMillis();
        if (wait > 0 && !player.hasPermission("jobs.ping.bypass-cooldown")) {
            messages.send(player, "ping.cooldown",
                    "time", MessageManager.formatDuration((wait + 999) / 1000));
            return;
        }

        JobDefinition job = plugin.getConfigManager().getJob(owned.perk.jobId());
        // Null when the perk's job is no longer configured; the same backend value is used for the
        // charge and any refund.
        String backend = job != null ? job.getEconomyBackend() : null;
        double price = settings.price();
        // The price is taken before searching. finish refunds it when nothing is found and keeps
        // it when a target is found; step refunds it when the player leaves before the end.
        if (price > 0 && !plugin.getEconomyManager().withdraw(player, price, backend)) {
            messages.send(player, "ping.price", "price", plugin.getEconomyManager().format(price, backend));
            return;
        }

        int rings = Math.max(1, (int) Math.ceil(settings.radius() / (MIN_SPACING_CHUNKS * 16.0)));
        // The queue is ordered by target, then structure, then ring ascending, so each structure
        // is tried at its smallest ring first.
        List<Search> queue = new ArrayList<>();
        for (StructurePingSettings.Target target : wanted) {
            for (Structure structure : target.structures()) {
                for (int ring = 1; ring <= rings; ring++) {
                    queue.add(new Search(target, structure, ring));
                }
            }
        }

        searching.add(uuid);
        messages.send(player, "ping.searching", "target", label);
        // The origin is fixed here; every later step measures from it even if the player moves.
        Location origin = player.getLocation();
        step(player, origin, queue, 0, null, new HashSet<>(), label, price, backend);
    }

    /** One ring of one structure search. */
    private record Search(StructurePingSettings.Target target, Structure structure, int rings) {
    }

    /** Runs one queued search per tick on the player's entity thread, then reports the result. */
    private void step(Player player, Location origin, List<Search> queue, int index,
                      Found best, Set<Structure> done, String label, double price, String backend) {
        if (!player.isOnline()) {
            searching.remove(player.getUniqueId());
            // No result was delivered, so the price is refunded as for an empty search.
            if (price > 0) {
                plugin.getEconomyManager().deposit(player, price, backend);
            }
            return;
        }
        int at = index;
        // Skips the remaining rings of any structure that already returned a result.
        while (at < queue.size() && done.contains(queue.get(at).structure)) {
            at++;
        }
        if (at >= queue.size()) {
            finish(player, best, label, price, backend);
            return;
        }
        Search search = queue.get(at);
        Found found = best;
        // After a world change this entry is skipped without marking the structure as done, and
        // the queue still advances.
        if (origin.getWorld() != null && origin.getWorld().equals(player.getWorld())) {
            StructurePingSettings settings = settings();
            StructureSearchResult result = origin.getWorld()
                    .locateNearestStructure(origin, search.structure, search.rings, false);
            if (result != null) {
                // A structure is marked done on any result, even one too far away or already
                // explored, so its wider rings are not tried.
                done.add(search.structure);
                double distance = horizontal(origin, result.getLocation());
                // A little past the edge still counts.
                if (!known(player, result.getLocation())
                        && distance <= settings.radius() + 16
                        && (found == null || distance < found.distance)) {
                    found = new Found(search.target, result.getLocation(), distance);
                }
            }
        }
        // Effectively final copies for the lambda.
        Found next = found;
        int following = at + 1;
        // Each step schedules the next one a tick later on the player's entity, which spreads the
        // locate calls over ticks.
        plugin.getScheduler().runEntityLater(player,
                () -> step(player, origin, queue, following, next, done, label, price, backend), 1L);
    }

    /** A structure that was found. */
    private record Found(StructurePingSettings.Target target, Location location, double distance) {
    }

    private boolean known(Player player, Location location) {
        if (!settings().skipExplored()) {
            return false;
        }
        // Key format world:chunkX:chunkZ; the shift by 4 floors the coordinate to its chunk, so
        // block -17 lands in chunk -2.
        String key = location.getWorld().getName() + ":" + (location.getBlockX() >> 4)
                + ":" + (location.getBlockZ() >> 4);
        return plugin.getJobManager().getData(player.getUniqueId()).getExploredChunks().contains(key);
    }

    private void finish(Player player, Found found, String label, double price, String backend) {
        MessageManager messages = plugin.getMessageManager();
        StructurePingSettings settings = settings();
        UUID uuid = player.getUniqueId();
        // Cleared first so the player may start a new ping once the cooldown allows it.
        searching.remove(uuid);

        if (found == null) {
            if (price > 0) {
                plugin.getEconomyManager().deposit(player, price, backend);
            }
            // An empty search uses its own cooldown and refunds the price taken in ping.
            readyAt.put(uuid, System.currentTimeMillis() + settings.emptyCooldownSeconds() * 1000L);
            messages.send(player, "ping.nothing", "target", label, "radius", String.valueOf(settings.radius()));
            return;
        }

        readyAt.put(uuid, System.currentTimeMillis() + settings.cooldownSeconds() * 1000L);
        // Direction and distance are measured from where the player stands now, not from the
        // search origin.
        Location here = player.getLocation();
        String direction = messages.getFragment(player,
                "ping.directions." + direction(here, found.location));
        String distance = String.valueOf(round(horizontal(here, found.location)));
        String name = targetName(player, found.target.id());

        messages.send(player, "ping.found", "target", name, "distance", distance, "direction", direction);
        // Sends the same found text to the action bar as well as to chat.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                MessageManager.colorize(messages.getFragment(player, "ping.found",
                        "target", name, "distance", distance, "direction", direction))));
        if (price > 0) {
            messages.send(player, "ping.paid", "price", plugin.getEconomyManager().format(price, backend));
        }
        if (settings.compass()) {
            player.setCompassTarget(found.location);
            messages.send(player, "ping.compass");
        }
    }

    private static double horizontal(Location from, Location to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Compass direction from the player to the target, eight points. */
    static String direction(Location from, Location to) {
        // North is negative Z, so the second argument is from minus to Z. A target 10 blocks
        // toward -Z gives atan2(0, 10) = 0, which is north; +X gives 90 degrees, which is east.
        double angle = Math.toDegrees(Math.atan2(to.getX() - from.getX(), from.getZ() - to.getZ()));
        // Normalises the angle to 0–360 and rounds to the nearest 45-degree sector. The final
        // modulo folds 350° (7.78, rounded to 8) back to 0, north.
        int sector = (int) Math.round(((angle % 360) + 360) % 360 / 45.0) % 8;
        return DIRECTIONS[sector];
    }

    /** Rounds to the nearest 10 when close and the nearest 50 when far. */
    static long round(double distance) {
        if (distance < 100) {
            // Never below 10: a distance of 3 rounds to 0 and is raised to 10, while 74 becomes
            // 70.
            return Math.max(10, Math.round(distance / 10) * 10);
        }
        // 230 becomes 4.6 × 50, rounded to 250.
        return Math.round(distance / 50) * 50;
    }

    private StructurePingSettings settings() {
        // Settings are read on every use, so a configuration reload applies to searches already
        // running.
        return plugin.getConfigManager().getStructurePing();
    }

    public void forget(UUID uuid) {
        // Only the in-flight mark is cleared; the cooldown in readyAt is kept.
        searching.remove(uuid);
    }
}
