/*
 * Runs one timed contest at a time, for a single job or for all jobs, and totals points per player
 * in concurrent maps. record adds points for each reported payout. tick starts scheduled contests,
 * announces standings at intervals and calls end once the deadline passes. end ranks the players,
 * pays placement rewards, runs reward commands, fires a ContestEndEvent and clears the scores.
 * Whenever state is marked dirty it is written to contest.yml, and load reads it back so a running
 * contest resumes after a restart.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.event.ContestEndEvent;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Gerenciador de contests: sessões cronometradas de ranking de produção entre
 * jogadores (de um trabalho específico ou de qualquer um). Suporta placar por
 * métrica, anúncios periódicos de standings, recompensas por colocação, execução
 * agendada (cron) e persistência para sobreviver a reinicializações.
 */
public class ContestManager {

    /**
     * One ranking entry; name is the last name seen for the player, or ? when none is known.
     */
    public record Score(UUID uuid, String name, double points) {}

    private final FenvaNiaPlugin plugin;
    private final File file;
    /**
     * Points per player for the current contest; names sits beside it so rankings and saved files
     * can show players who are offline.
     */
    private final Map<UUID, Double> scores = new ConcurrentHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    /**
     * Volatile because ticks, payouts and async saves read these fields from different threads.
     */
    private volatile boolean running;
    private volatile String jobId;            // null = qualquer trabalho
    private volatile FeatureSettings.ContestMetric metric;
    private volatile long endMillis;
    private volatile long lastAnnounceMillis;
    /**
     * Set on every change; save writes only while it is set.
     */
    private volatile boolean dirty;

    public ContestManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "contest.yml");
    }

    // === Persistência ===

    public void load() {
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // A file saved after a contest ended holds only running: false, so nothing is restored.
        if (!yaml.getBoolean("running")) {
            return;
        }
        running = true;
        jobId = yaml.getString("job");
        // Falls back to MONEY when no metric was saved; an unknown name makes valueOf throw.
        metric = FeatureSettings.ContestMetric.valueOf(
                yaml.getString("metric", FeatureSettings.ContestMetric.MONEY.name()));
        // The end is absolute wall-clock millis, so a contest whose end passed during downtime
        // ends on the next tick. lastAnnounceMillis is not restored, so with a positive interval
        // standings are announced on the first running tick after loading.
        endMillis = yaml.getLong("end");
        ConfigurationSection section = yaml.getConfigurationSection("scores");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    // Keys that are not valid UUIDs are skipped by the catch below.
                    scores.put(uuid, section.getDouble(key + ".points"));
                    names.put(uuid, section.getString(key + ".name", "?"));
                } catch (IllegalArgumentException ignored) {
                    // chave inválida: ignora
                }
            }
        }
    }

    public synchronized void save() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so a record arriving during the write marks the state dirty
        // again for the next save.
        dirty = false;
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("running", running);
        // When not running only the flag is written, which drops earlier scores from the file.
        if (running) {
            yaml.set("job", jobId);
            yaml.set("metric", metric.name());
            yaml.set("end", endMillis);
            for (Map.Entry<UUID, Double> entry : scores.entrySet()) {
                yaml.set("scores." + entry.getKey() + ".points", entry.getValue());
                yaml.set("scores." + entry.getKey() + ".name",
                        names.getOrDefault(entry.getKey(), "?"));
            }
        }
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save contest.yml", e);
        }
    }

    // === Operação ===

    public boolean isRunning() {
        return running;
    }

    public String getJobId() {
        return jobId;
    }

    public long getRemainingSeconds() {
        // Integer division truncates to whole seconds; the result stays at zero once the end has
        // passed.
        return Math.max(0, (endMillis - System.currentTimeMillis()) / 1000);
    }

    public FeatureSettings.ContestMetric getMetric() {
        return metric;
    }

    /** Inicia um contest sob demanda. */
    public synchronized boolean start(String job, long minutes) {
        // Only one contest runs at a time; a second start returns false and changes nothing.
        if (running) {
            return false;
        }
        scores.clear();
        names.clear();
        jobId = job;
        // The metric is fixed at start, so a settings change only affects the next contest.
        metric = plugin.getConfigManager().features().contests().metric();
        // e.g. 30 minutes ends 1800000 ms from now.
        endMillis = System.currentTimeMillis() + minutes * 60000L;
        // Resetting the announce clock delays the first standings broadcast by one full interval.
        lastAnnounceMillis = System.currentTimeMillis();
        running = true;
        dirty = true;
        // Saved asynchronously so the new contest survives a restart.
        plugin.getScheduler().runAsync(this::save);
        broadcast("contest.started", "job", jobName(), "time",
                MessageManager.formatDuration(minutes * 60), "metric",
                metric.name().toLowerCase());
        return true;
    }

    /** Registra pontuação de um jogador. */
    public void record(Player player, String job, double money, double xp) {
        if (!running) {
            return;
        }
        // A null jobId accepts payouts from any job.
        if (jobId != null && !jobId.equals(job)) {
            return;
        }
        double points = switch (metric) {
            case MONEY -> money;
            case XP -> xp;
            // ACTIONS gives one point per call whatever the money or XP.
            case ACTIONS -> 1.0;
        };
        // Zero or negative values are dropped, e.g. a payout with money 0 adds nothing under
        // MONEY.
        if (points <= 0) {
            return;
        }
        // merge adds to any existing total, e.g. 5.0 then 2.5 gives 7.5.
        scores.merge(player.getUniqueId(), points, Double::sum);
        names.put(player.getUniqueId(), player.getName());
        dirty = true;
    }

    /** Standings ordenados do maior para o menor. */
    public List<Score> ranking() {
        List<Score> list = new ArrayList<>();
        // Tied players keep no defined order, since the map's iteration order decides it.
        scores.forEach((uuid, points) ->
                list.add(new Score(uuid, names.getOrDefault(uuid, "?"), points)));
        list.sort((a, b) -> Double.compare(b.points(), a.points()));
        return list;
    }

    // === Tarefa periódica ===

    public void tick() {
        FeatureSettings.Contests settings = plugin.getConfigManager().features().contests();
        if (!running) {
            // hora de iniciar algum contest agendado?
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            for (FeatureSettings.ScheduledContest contest : settings.schedule()) {
                // Only the first matching entry starts; once running, later ticks in the same
                // minute skip this loop.
                if (contest.cron().matches(now)) {
                    start(contest.jobId(), contest.durationMinutes());
                    break;
                }
            }
            return;
        }
        // An expired contest ends here instead of announcing standings.
        if (System.currentTimeMillis() >= endMillis) {
            end();
            return;
        }
        // A non-positive interval turns off periodic standings.
        long interval = settings.announceIntervalMinutes() * 60000L;
        if (interval > 0 && System.currentTimeMillis() - lastAnnounceMillis >= interval) {
            lastAnnounceMillis = System.currentTimeMillis();
            announceStandings();
        }
    }

    private void announceStandings() {
        List<Score> ranking = ranking();
        broadcast("contest.standings-header", "job", jobName(),
                "time", MessageManager.formatDuration(getRemainingSeconds()));
        for (int i = 0; i < Math.min(3, ranking.size()); i++) {
            Score score = ranking.get(i);
            broadcastRaw("contest.standings-entry",
                    "place", String.valueOf(i + 1),
                    "player", score.name(),
                    "points", format(score.points()));
        }
    }

    /** Encerra o contest, distribui recompensas e anuncia os vencedores. */
    public synchronized void end() {
        if (!running) {
            return;
        }
        // The ranking and job name are taken before the state changes and the scores are wiped.
        List<Score> ranking = ranking();
        String job = jobName();
        // With running cleared, later record calls return at once.
        running = false;
        dirty = true;

        broadcast("contest.ended", "job", job);
        Map<Integer, FeatureSettings.Reward> rewards =
                plugin.getConfigManager().features().contests().rewards();
        for (int i = 0; i < ranking.size(); i++) {
            Score score = ranking.get(i);
            int place = i + 1;
            // Any place with a reward gets paid, but only the top three are announced.
            if (place <= 3) {
                broadcastRaw("contest.standings-entry",
                        "place", String.valueOf(place), "player", score.name(),
                        "points", format(score.points()));
            }
            // Rewards are keyed by place starting at 1; places without an entry get nothing.
            FeatureSettings.Reward reward = rewards.get(place);
            if (reward != null) {
                // Looked up as an offline player so winners who have left still get their money.
                OfflinePlayer target = plugin.getServer().getOfflinePlayer(score.uuid());
                if (reward.money() > 0) {
                    plugin.getEconomyManager().deposit(target, reward.money());
                }
                for (String command : reward.commands()) {
                    // Plain text replacement, e.g. for second place %place% becomes 2.
                    String line = command.replace("%player%", score.name())
                            .replace("%place%", String.valueOf(place));
                    // Each command runs as the console on the global scheduler.
                    plugin.getScheduler().runGlobal(() ->
                            plugin.getServer().dispatchCommand(
                                    plugin.getServer().getConsoleSender(), line));
                }
            }
        }
        if (ranking.isEmpty()) {
            broadcastRaw("contest.no-participants");
        }
        if (!ranking.isEmpty()) {
            plugin.getDiscordWebhook().contest(job, ranking.get(0).name());
        }
        List<UUID> order = ranking.stream().map(Score::uuid).toList();
        // Copied into locals because the lambda runs later, when jobId may already belong to a new
        // contest.
        String endedJob = jobId;
        plugin.getScheduler().runGlobal(() ->
                plugin.getServer().getPluginManager()
                        .callEvent(new ContestEndEvent(endedJob, order)));

        // Scores are cleared only after the rewards, so the save that follows writes just running:
        // false.
        scores.clear();
        names.clear();
        plugin.getScheduler().runAsync(this::save);
    }

    // === Helpers ===

    private String jobName() {
        // A contest with no job shows as *.
        if (jobId == null) {
            return "*";
        }
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        return job != null ? plugin.getMessageManager().jobName(null, job) : jobId;
    }

    private String format(double points) {
        // MONEY points use the economy format; XP and action totals are truncated, e.g. 12.9 shows
        // as 12.
        if (metric == FeatureSettings.ContestMetric.MONEY) {
            return plugin.getEconomyManager().format(points);
        }
        return String.valueOf((long) points);
    }

    /** Envia uma mensagem localizada (per-player) a todos e ao console. */
    private void broadcast(String path, String... placeholders) {
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            plugin.getScheduler().runEntity(online, () ->
                    plugin.getMessageManager().send(online, path, placeholders));
        }
        // The console gets the same message directly, without scheduling.
        plugin.getMessageManager().send(plugin.getServer().getConsoleSender(), path, placeholders);
    }

    /** Anuncia uma linha já localizada por jogador. */
    private void broadcastRaw(String path, String... placeholders) {
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            // Unlike broadcast, this colorizes the fragment itself and sends no console copy.
            plugin.getScheduler().runEntity(online, () -> online.sendMessage(
                    MessageManager.colorize(
                            plugin.getMessageManager().getFragment(online, path, placeholders))));
        }
    }
}
