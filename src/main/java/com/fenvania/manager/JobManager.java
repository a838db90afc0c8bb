/*
 * Keeps each player's jobs in an in-memory cache keyed by UUID, which is filled from the
 * repository on load and written back on unload or by saveAll. getData creates empty data for any
 * UUID that is not cached. join and leave check limits, the switch cooldown and cancellable
 * events, and carry progress through an archive. payout turns config formulas and several
 * multiplier sources into money and XP, trims money by the daily cap and the windowed income
 * limit, taxes and deposits it, then runs applyLevelUps, which giveXp also uses. Prestige resets
 * level and XP in exchange for a tier that raises later payouts.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.api.JoinResult;
import com.fenvania.api.event.JobJoinEvent;
import com.fenvania.api.event.JobLeaveEvent;
import com.fenvania.api.event.JobLevelUpEvent;
import com.fenvania.api.event.JobPayoutEvent;
import com.fenvania.api.event.JobPrestigeEvent;
import com.fenvania.model.BoostItem;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.storage.PlayerJobRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class JobManager {

    /**
     * Matches a whole permission such as jobs.limit.5, and group 1 captures the digits; getMaxJobs
     * lowercases the permission before matching.
     */
    private static final Pattern LIMIT_PERMISSION = Pattern.compile("^jobs\\.limit\\.(\\d+)$");

    private final FenvaNiaPlugin plugin;
    private final ConfigManager configManager;
    private final EconomyManager economyManager;
    private final PlayerJobRepository repository;
    private final CooldownManager cooldownManager;
    /** player UUID -> in-memory job data */
    private final Map<UUID, PlayerJobData> cache = new ConcurrentHashMap<>();
    /**
     * Player name per UUID, handed to the repository on save; entries created through getData have
     * no name here, so their save entry carries null.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    public JobManager(FenvaNiaPlugin plugin, ConfigManager configManager, EconomyManager economyManager,
                      PlayerJobRepository repository, CooldownManager cooldownManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.economyManager = economyManager;
        this.repository = repository;
        this.cooldownManager = cooldownManager;
    }

    // --- Persistence lifecycle ---

    /** Loads a player's jobs into the in-memory cache. */
    public void loadPlayer(UUID uuid, String name) {
        // Replaces any entry already cached for this UUID with the repository copy.
        names.put(uuid, name);
        cache.put(uuid, repository.load(uuid));
    }

    /** Saves and removes a player's jobs from memory. */
    public void unloadPlayer(UUID uuid) {
        // Removing before saving means a later getData for this UUID builds fresh empty data
        // instead of reusing the saved object; nothing is saved if the player was never cached.
        PlayerJobData data = cache.remove(uuid);
        String name = names.remove(uuid);
        if (data != null) {
            repository.save(data, name);
        }
    }

    /** Saves all cached players. */
    public void saveAll() {
        // Builds a snapshot list and hands it to one batched repository call; iteration over the
        // concurrent map is weakly consistent, so players loaded or unloaded meanwhile may or may
        // not be included.
        List<PlayerJobRepository.SaveEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerJobData> entry : cache.entrySet()) {
            entries.add(new PlayerJobRepository.SaveEntry(entry.getValue(), names.get(entry.getKey())));
        }
        repository.saveAll(entries);
    }

    public PlayerJobData getData(UUID uuid) {
        // Never returns null: an uncached UUID gets a new PlayerJobData that stays in the cache
        // and is included by saveAll.
        return cache.computeIfAbsent(uuid, PlayerJobData::new);
    }

    public boolean isCached(UUID uuid) {
        return cache.containsKey(uuid);
    }

    public Map<UUID, PlayerJobData> getCache() {
        // Returns the live map, so changes by callers act on the cache directly.
        return cache;
    }

    public PlayerJobRepository getRepository() {
        return repository;
    }

    // --- Limits ---

    public int getMaxJobs(Player player) {
        // Permissions can only raise the limit above the config default, and negated permissions
        // are skipped; for example, default 2 with jobs.limit.3 and jobs.limit.5 gives 5.
        int max = configManager.getJobsLimitDefault();
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            if (!info.getValue()) {
                continue;
            }
            Matcher matcher = LIMIT_PERMISSION.matcher(info.getPermission().toLowerCase());
            if (matcher.matches()) {
                max = Math.max(max, Integer.parseInt(matcher.group(1)));
            }
        }
        return max;
    }

    // --- Join / leave ---

    public JoinResult join(Player player, String jobId) {
        // Checks run in a fixed order (unknown job, already joined, limit, cooldown, event), and
        // the first failure is returned without changing any data.
        JobDefinition job = configManager.getJob(jobId);
        if (job == null) {
            return JoinResult.UNKNOWN_JOB;
        }
        PlayerJobData data = getData(player.getUniqueId());
        if (data.hasJob(job.getId())) {
            return JoinResult.ALREADY_JOINED;
        }
        if (data.getJobs().size() >= getMaxJobs(player)) {
            return JoinResult.LIMIT_REACHED;
        }
        long cooldown = getEffectiveCooldownSeconds(player) * 1000L;
        // A zero timestamp means the player has never changed jobs, so the first join skips the
        // cooldown; with a 3600 s cooldown and a change 10 minutes ago, 600000 < 3600000 gives
        // COOLDOWN.
        if (data.getLastJobChangeMillis() > 0
                && System.currentTimeMillis() - data.getLastJobChangeMillis() < cooldown) {
            return JoinResult.COOLDOWN;
        }
        JobJoinEvent joinEvent = new JobJoinEvent(player, job);
        // The event fires only after every other check has passed, so listeners see only joins
        // that would otherwise succeed.
        plugin.getServer().getPluginManager().callEvent(joinEvent);
        if (joinEvent.isCancelled()) {
            return JoinResult.CANCELLED;
        }

        // Restores level, XP and prestige from a copy of the archived progress, or starts at level
        // 1 with 0 XP and prestige 0.
        JobProgress archived = data.getArchivedProgress(job.getId());
        data.putProgress(job.getId(), archived != null
                ? new JobProgress(archived.getLevel(), archived.getXp(), archived.getPrestige())
                : new JobProgress(1, 0, 0));
        // The archive entry is dropped once restored, so it exists only while the player is
        // outside the job.
        data.removeArchived(job.getId());
        // Both join and leave set this timestamp, so the cooldown applies to any job change.
        data.setLastJobChangeMillis(System.currentTimeMillis());
        plugin.getPerkManager().refreshPermissions(player);
        return JoinResult.SUCCESS;
    }

    /** Remaining job-switch cooldown in seconds (0 = no cooldown). */
    public long getRemainingCooldownSeconds(Player player) {
        // With no earlier change the elapsed time is the whole epoch, so the result clamps to 0;
        // with a 3600 s cooldown and 1000.5 s elapsed, 2599500 ms becomes 2599 s because the
        // division truncates.
        PlayerJobData data = getData(player.getUniqueId());
        long cooldownMillis = getEffectiveCooldownSeconds(player) * 1000L;
        long remaining = cooldownMillis - (System.currentTimeMillis() - data.getLastJobChangeMillis());
        return Math.max(0L, remaining / 1000L);
    }

    public long getEffectiveCooldownSeconds(Player player) {
        // Matching permissions can only shorten the default, and the lowest value wins; default
        // 600 with permissions granting 300 and 60 gives 60.
        long cooldown = configManager.getJobSwitchCooldownDefaultSeconds();
        for (Map.Entry<String, Long> entry : configManager.getJobSwitchCooldownPermissions().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                cooldown = Math.min(cooldown, entry.getValue());
            }
        }
        return cooldown;
    }

    /**
     * left is false when the player has no such job (levels 0, 0) or the event is cancelled
     * (current level twice).
     */
    public record LeaveResult(boolean left, int oldLevel, int newLevel) {
    }

    public LeaveResult leave(Player player, String jobId) {
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        if (progress == null) {
            return new LeaveResult(false, 0, 0);
        }
        // If the job is no longer configured, no event is fired and the leave still goes through.
        JobDefinition leaveJob = configManager.getJob(jobId);
        if (leaveJob != null) {
            JobLeaveEvent leaveEvent = new JobLeaveEvent(player, leaveJob);
            plugin.getServer().getPluginManager().callEvent(leaveEvent);
            if (leaveEvent.isCancelled()) {
                return new LeaveResult(false, progress.getLevel(), progress.getLevel());
            }
        }
        int oldLevel = progress.getLevel();
        // Example: level 17 with a 25% penalty loses floor(4.25) = 4 levels and ends at 13.
        int lost = (int) Math.floor(oldLevel * configManager.getLeavePenaltyPercent() / 100.0);
        // The level never drops below 1, even with a penalty of 100% or more.
        int newLevel = Math.max(1, oldLevel - lost);
        data.removeJob(jobId);
        if (configManager.isLeaveKeepArchive()) {
            // The archive keeps the reduced level and the prestige but resets XP to 0; with
            // archiving off, the progress is discarded and a rejoin starts at level 1.
            data.putArchived(jobId, new JobProgress(newLevel, 0, progress.getPrestige()));
        }
        data.setLastJobChangeMillis(System.currentTimeMillis());
        plugin.getPerkManager().refreshPermissions(player);
        return new LeaveResult(true, oldLevel, newLevel);
    }

    // --- Progression math ---

    public double xpForLevel(int level) {
        // XP needed to reach the given level from the one below it; applyLevelUps calls this with
        // the current level + 1, and the config formula sees the variables level, base, exponent
        // and maxlevel.
        Map<String, Double> v = new HashMap<>();
        v.put("level", (double) level);
        v.put("base", configManager.getXpBase());
        v.put("exponent", configManager.getXpExponent());
        v.put("maxlevel", (double) configManager.getMaxLevel());
        return configManager.getXpCurveFormula().evaluate(v);
    }

    /** World and permission multipliers (item boosts are per-job, see getItemMultipliers). */
    public double getMultiplier(Player player) {
        // Unlisted worlds count as 1.0.
        double multiplier = configManager.getWorldMultipliers()
                .getOrDefault(player.getWorld().getName(), 1.0);
        double permissionMultiplier = 1.0;
        for (Map.Entry<String, Double> entry : configManager.getPermissionMultipliers().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                // Permission multipliers don't stack: the highest applies, and values below 1.0
                // have no effect; world 1.5 with permissions granting 1.2 and 2.0 gives 3.0.
                permissionMultiplier = Math.max(permissionMultiplier, entry.getValue());
            }
        }
        return multiplier * permissionMultiplier;
    }

    /**
     * Returns {moneyFactor, xpFactor} from all boost items that apply to the given job.
     * Checks main hand, off hand and armor — every matching boost stacks.
     */
    public double[] getItemMultipliers(Player player, String jobId) {
        double money = 1.0;
        double xp = 1.0;
        List<BoostItem> items = configManager.getBoostItems();
        // With no boost items configured, the inventory is never read.
        if (items.isEmpty()) {
            return new double[]{money, xp};
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        ItemStack[] armor = player.getInventory().getArmorContents();
        // Every boost that applies multiplies in, so two 1.5 money boosts give 2.25, but each
        // boost counts at most once even if it matches several slots.
        for (BoostItem boost : items) {
            if (!boost.appliesTo(jobId)) {
                continue;
            }
            if (isEquipped(boost, hand, offHand, armor)) {
                money *= boost.getMoneyMultiplier();
                xp *= boost.getXpMultiplier();
            }
        }
        return new double[]{money, xp};
    }

    private boolean isEquipped(BoostItem boost, ItemStack hand, ItemStack offHand, ItemStack[] armor) {
        // The switch covers every slot value; ANY checks main hand, then off hand, then armor, and
        // stops at the first match.
        return switch (boost.getSlot()) {
            case HAND -> boost.matches(hand);
            case OFFHAND -> boost.matches(offHand);
            case ARMOR -> matchesAny(boost, armor);
            case ANY -> boost.matches(hand) || boost.matches(offHand) || matchesAny(boost, armor);
        };
    }

    /**
     * True on the first armor piece the boost matches.
     */
    private boolean matchesAny(BoostItem boost, ItemStack[] items) {
        for (ItemStack item : items) {
            if (boost.matches(item)) {
                return true;
            }
        }
        return false;
    }

    // --- Payouts ---

    /** Why an action pays nothing (NONE = everything in order). */
    public enum Blocked {NONE, CREATIVE, WORLD, REGION, AFK, COOLDOWN}

    public record PayoutResult(boolean paid, double money, double xp, boolean leveledUp, int newLevel,
                               boolean limitReached) {
        /**
         * Nothing-paid result, with newLevel 0 rather than the player's level.
         */
        public static PayoutResult none() {
            return new PayoutResult(false, 0, 0, false, 0, false);
        }
    }

    /**
     * Checks everything that blocks payouts for this player and location (creative, world,
     * WorldGuard region, AFK). The anti-exploit cooldown is checked later in {@link #payout}.
     */
    public Blocked checkBlocked(Player player, Location location) {
        // The first failing check is the reason reported; creative and spectator block only while
        // the deny-creative setting is on.
        if (configManager.isDenyCreative()
                && (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR)) {
            return Blocked.CREATIVE;
        }
        // The disabled-world test uses the player's world, not the world of the given location.
        if (configManager.getDisabledWorlds().contains(player.getWorld().getName())) {
            return Blocked.WORLD;
        }
        // A null location falls back to the player's position for the region check.
        Location check = location != null ? location : player.getLocation();
        if (!plugin.getWorldGuardHook().allowsPayout(player, check)) {
            return Blocked.REGION;
        }
        if (plugin.getAfkTracker().isAfk(player.getUniqueId())) {
            return Blocked.AFK;
        }
        return Blocked.NONE;
    }

    /**
     * Pays out one action for one job and returns what was paid. With a {@code null}
     * {@code location} the anti-exploit cooldown is skipped. {@code extraFactor} is multiplied
     * into the balance factor.
     */
    public PayoutResult payout(Player player, String jobId, ActionType type, String key,
                               ActionReward reward, Location location, double extraFactor) {
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        JobDefinition job = configManager.getJob(jobId);
        // Missing progress, reward or job definition returns before the cooldown is touched.
        if (progress == null || reward == null || job == null) {
            return PayoutResult.none();
        }
        // Anti-exploit cooldown — only when a location is given
        if (location != null
                && !cooldownManager.tryPay(location, configManager.getAntiExploitCooldownSeconds())) {
            return PayoutResult.none();
        }

        // Example: prestige 2 with a 10% bonus per tier gives 1.2.
        double prestigeFactor = 1.0 + progress.getPrestige()
                * configManager.getPrestigeBonusPercent() / 100.0;
        double balanceFactor = plugin.getBalanceManager().diminishingFactor(player.getUniqueId(), jobId)
                * plugin.getBalanceManager().priceFactor(type, key)
                * extraFactor;
        // Only this combined value reaches the formula, as multiplier; item, perk and global boost
        // factors are applied to the formula's result afterwards, so the formula can't see them.
        double totalMultiplier = getMultiplier(player) * prestigeFactor * balanceFactor;
        // item boosts (held / worn) apply only when they apply to this job
        double[] itemFactors = getItemMultipliers(player, jobId);
        // perks add their bonus on top of the base factor (multiplied with all other factors)
        double perkMoneyFactor = 1.0
                + plugin.getPerkManager().bonus(data, jobId, PerkDefinition.Type.MONEY_BONUS);
        double perkXpFactor = 1.0
                + plugin.getPerkManager().bonus(data, jobId, PerkDefinition.Type.XP_BONUS);

        Map<String, Double> vars = new HashMap<>();
        vars.put("money", reward.money());
        vars.put("xp", reward.xp());
        vars.put("multiplier", totalMultiplier);
        vars.put("level", (double) progress.getLevel());
        vars.put("prestige", (double) progress.getPrestige());
        // Example: a formula result of 10, item factor 1.5, perk factor 1.1 and boost 2 gives 33.
        double money = configManager.getMoneyFormula().evaluate(vars)
                * itemFactors[0]
                * perkMoneyFactor
                * plugin.getBoostManager().moneyMultiplier(jobId);
        double xp = configManager.getXpGainFormula().evaluate(vars)
                * itemFactors[1] * perkXpFactor
                * plugin.getBoostManager().xpMultiplier(jobId);

        // The event receives values clamped at 0, but the money and XP read back from it are used
        // as the listeners left them.
        JobPayoutEvent payoutEvent = new JobPayoutEvent(player, job, type, key,
                Math.max(0, money), Math.max(0, xp));
        plugin.getServer().getPluginManager().callEvent(payoutEvent);
        if (payoutEvent.isCancelled()) {
            return PayoutResult.none();
        }
        money = payoutEvent.getMoney();
        xp = payoutEvent.getXp();

        // Set when either cap trims the money; the daily cap is applied first, so money 50 with 30
        // left today becomes 30.
        boolean limitReached = false;
        double remaining = remainingDailyCap(player, data, jobId);
        if (money > remaining) {
            money = remaining;
            limitReached = true;
        }
        // The income window is updated only while the income limit is on, and it records the
        // amount before tax.
        if (configManager.isIncomeLimitEnabled()) {
            double incomeLeft = remainingIncome(data);
            if (money > incomeLeft) {
                money = incomeLeft;
                limitReached = true;
            }
            data.addIncomeInWindow(money);
        }
        // Daily earnings are stored before tax, under the current epoch day in the system default
        // time zone.
        long today = LocalDate.now().toEpochDay();
        data.getStats(jobId).addDailyEarned(today, money);
        // tax reduces the money actually received
        double afterTax = plugin.getFundManager().applyTax(money);
        // Deposits only a positive amount, through the job's own economy backend.
        if (afterTax > 0) {
            economyManager.deposit(player, afterTax, job.getEconomyBackend());
        }
        // XP is added before level-ups are applied; stats and contests record the after-tax money.
        progress.setXp(progress.getXp() + xp);
        data.getStats(jobId).record(type.name() + ":" + key, afterTax, xp);
        plugin.getBalanceManager().recordPlayerAction(player.getUniqueId(), jobId);
        plugin.getContestManager().record(player, jobId, afterTax, xp);
        boolean leveledUp = applyLevelUps(player, job, progress);
        // mcMMO bridge: forward the job XP, scaled by the job's mcMMO factor
        if (xp > 0) {
            // Only positive XP is forwarded, multiplied by the job's factor, to the skill the job
            // names.
            plugin.getMcMMOBridge().addXp(player, job.getMcmmoSkill(), xp * job.getMcmmoXpFactor());
        }
        // The returned money is the after-tax amount, and newLevel is the level after any
        // level-ups.
        return new PayoutResult(true, afterTax, xp, leveledUp, progress.getLevel(), limitReached);
    }

    /** Gives a player job XP without a money payout. */
    public void giveXp(Player player, String jobId, double amount) {
        JobDefinition job = configManager.getJob(jobId);
        JobProgress progress = getData(player.getUniqueId()).getProgress(jobId);
        // Zero or negative amounts, unknown jobs and jobs the player hasn't joined are ignored.
        if (job == null || progress == null || amount <= 0) {
            return;
        }
        progress.setXp(progress.getXp() + amount);
        // The level-up notice is sent here because, unlike payout, this method returns nothing to
        // its caller.
        if (applyLevelUps(player, job, progress)) {
            plugin.getPayoutNotifier().levelUp(player, job, progress.getLevel());
        }
    }

    /** Applies all pending level-ups that the current XP affords. @return true if any level-up happened. */
    private boolean applyLevelUps(Player player, JobDefinition job, JobProgress progress) {
        boolean leveledUp = false;
        int maxLevel = configManager.getMaxLevel();
        // One gain can give several levels: at level 3 with 250 XP and costs of 100 for level 4,
        // 120 for level 5 and 200 for level 6, the loop stops at level 5 with 30 XP; at max level,
        // XP keeps adding up.
        while (progress.getLevel() < maxLevel && progress.getXp() >= xpForLevel(progress.getLevel() + 1)) {
            progress.setXp(progress.getXp() - xpForLevel(progress.getLevel() + 1));
            progress.setLevel(progress.getLevel() + 1);
            leveledUp = true;
            // Each level passed gets its own reward, event and webhook message, in that order.
            applyLevelReward(player, job.getId(), progress.getLevel());
            plugin.getServer().getPluginManager()
                    .callEvent(new JobLevelUpEvent(player, job, progress.getLevel()));
            plugin.getDiscordWebhook().level(player.getName(),
                    plugin.getMessageManager().jobName(null, job), progress.getLevel());
        }
        return leveledUp;
    }

    /** Remaining daily cap in money (MAX_VALUE if the daily limit is disabled). */
    public double remainingDailyCap(Player player, PlayerJobData data, String jobId) {
        // When disabled, MAX_VALUE makes the money > remaining test in payout never trim.
        FeatureSettings.DailyLimit limit = configManager.features().dailyLimit();
        if (!limit.enabled()) {
            return Double.MAX_VALUE;
        }
        // Uses the job's own cap if set, otherwise the default.
        double cap = limit.jobCaps().getOrDefault(jobId, limit.defaultCap());
        double factor = 1.0;
        // The highest matching permission factor applies, and values below 1.0 are ignored.
        for (Map.Entry<String, Double> entry : limit.permissionFactors().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                factor = Math.max(factor, entry.getValue());
            }
        }
        double spent = data.getStats(jobId).getDailyEarned(LocalDate.now().toEpochDay());
        // Example: cap 1000, factor 1.5 and 1200 earned today leave 300; overspending clamps to 0.
        return Math.max(0, cap * factor - spent);
    }

    /** Remaining income budget in the current window (resets an expired window, does not consume). */
    public double remainingIncome(PlayerJobData data) {
        // Side effect: a window that never started or has expired is restarted here at zero;
        // payout then adds what was paid.
        long windowMillis = TimeUnit.SECONDS.toMillis(configManager.getIncomeLimitIntervalSeconds());
        long now = System.currentTimeMillis();
        if (data.getIncomeWindowStartMillis() == 0
                || now - data.getIncomeWindowStartMillis() >= windowMillis) {
            data.setIncomeWindowStartMillis(now);
            data.setIncomeInWindow(0);
        }
        // Example: a 500 limit with 420 already earned in the window leaves 80.
        return Math.max(0, configManager.getIncomeLimitMax() - data.getIncomeInWindow());
    }

    /** Seconds until the income window resets. */
    public long getIncomeWindowResetSeconds(PlayerJobData data) {
        long windowMillis = TimeUnit.SECONDS.toMillis(configManager.getIncomeLimitIntervalSeconds());
        // Doesn't restart the window; an expired or never-started window gives 0, and the division
        // truncates to whole seconds.
        long remaining = windowMillis - (System.currentTimeMillis() - data.getIncomeWindowStartMillis());
        return Math.max(0, remaining / 1000);
    }

    private void applyLevelReward(Player player, String jobId, int level) {
        // Looked up by the exact level reached; since applyLevelUps calls this once per level, a
        // multi-level jump pays each level's reward.
        ConfigManager.LevelReward reward = configManager.getLevelRewards(jobId).get(level);
        if (reward == null) {
            return;
        }
        if (reward.money() > 0) {
            // This deposit uses the overload without the job's economy backend.
            economyManager.deposit(player, reward.money());
        }
        if (reward.commands() != null && !reward.commands().isEmpty()) {
            // The name is read now so the scheduled task only needs a string; each command runs as
            // the console with %player% replaced.
            String playerName = player.getName();
            plugin.getScheduler().runGlobal(() -> {
                for (String command : reward.commands()) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                            command.replace("%player%", playerName));
                }
            });
        }
    }

    /** Title of the player's primary job (null without a job). */
    public JobTitle getPrimaryTitle(Player player) {
        JobDefinition job = getPrimaryJob(player);
        // getPrimaryJob returns only a job the player has progress in, so the progress lookup here
        // is not null.
        return job == null ? null
                : job.getTitleFor(getData(player.getUniqueId()).getProgress(job.getId()).getLevel());
    }

    /** The player's "first" job: prestige first, then level. */
    public JobDefinition getPrimaryJob(Player player) {
        PlayerJobData data = getData(player.getUniqueId());
        JobDefinition best = null;
        // Starting at -1 lets any joined job win, since every score is zero or more.
        long bestScore = -1;
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobDefinition job = configManager.getJob(entry.getKey());
            if (job == null) {
                continue;
            }
            // Prestige outweighs level: prestige 1 at level 2 scores 100002 and beats prestige 0
            // at level 80; on a tie, the job seen first in map order stays.
            long score = (long) entry.getValue().getPrestige() * 100000
                    + entry.getValue().getLevel();
            if (score > bestScore) {
                bestScore = score;
                best = job;
            }
        }
        return best;
    }

    // --- Prestige ---

    public enum PrestigeResult {SUCCESS, NOT_JOINED, LEVEL_TOO_LOW, MAXED, DISABLED, CANCELLED}

    public PrestigeResult prestige(Player player, String jobId) {
        // Checks run in a fixed order (not joined, disabled, maxed, level too low, event), and the
        // first failure is returned unchanged.
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        if (progress == null) {
            return PrestigeResult.NOT_JOINED;
        }
        if (!configManager.isPrestigeEnabled()) {
            return PrestigeResult.DISABLED;
        }
        if (progress.getPrestige() >= configManager.getPrestigeMaxTier()) {
            return PrestigeResult.MAXED;
        }
        if (progress.getLevel() < configManager.getPrestigeFromLevel()) {
            return PrestigeResult.LEVEL_TOO_LOW;
        }
        JobDefinition job = configManager.getJob(jobId);
        if (job != null) {
            // The event carries the tier being reached; if the job is no longer configured,
            // prestige goes ahead with no event and no webhook.
            JobPrestigeEvent event = new JobPrestigeEvent(player, job, progress.getPrestige() + 1);
            plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return PrestigeResult.CANCELLED;
            }
        }
        // Resets to level 1 with 0 XP; the higher tier raises the prestige factor in payout.
        progress.setLevel(1);
        progress.setXp(0);
        progress.setPrestige(progress.getPrestige() + 1);
        if (job != null) {
            plugin.getDiscordWebhook().prestige(player.getName(),
                    plugin.getMessageManager().jobName(null, job), progress.getPrestige());
        }
        return PrestigeResult.SUCCESS;
    }
}
