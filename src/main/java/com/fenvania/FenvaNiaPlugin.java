/*
 * Entry point of a Bukkit plugin that builds every subsystem in dependency order, then registers
 * listeners, the command, the placeholder expansion and a public API service, starts repeating
 * tasks, and saves state on shutdown. Each manager is held in a field and exposed through a
 * getter, so listeners and commands built with this instance reach the shared managers through the
 * plugin. The config must be loaded before the database and managers that read it, and the
 * managers must exist before listeners are registered. Handles for the repeating tasks go into a
 * list so that onDisable can cancel them before the final saves and the database disconnect.
 */
package com.fenvania;

import com.fenvania.api.FenvaNiaApi;
import com.fenvania.api.FenvaNiaProvider;
import com.fenvania.apiimpl.FenvaNiaApiImpl;
import com.fenvania.command.FenvaNiaCommand;
import com.fenvania.gui.GUIListener;
import com.fenvania.integration.McMMOBridge;
import com.fenvania.integration.MythicMobsBridge;
import com.fenvania.integration.WorldGuardHook;
import com.fenvania.libs.bstats.bukkit.Metrics;
import com.fenvania.libs.bstats.charts.SimplePie;
import com.fenvania.listener.ActivityListener;
import com.fenvania.listener.ChatListener;
import com.fenvania.listener.EditorChatListener;
import com.fenvania.listener.JobAnimalListener;
import com.fenvania.listener.JobBlockBreakListener;
import com.fenvania.listener.JobBlockPlaceListener;
import com.fenvania.listener.JobBrewListener;
import com.fenvania.listener.JobBrushListener;
import com.fenvania.listener.JobConsumeListener;
import com.fenvania.listener.JobCraftListener;
import com.fenvania.listener.JobCustomKillListener;
import com.fenvania.listener.JobEnchantListener;
import com.fenvania.listener.JobEntityDeathListener;
import com.fenvania.listener.JobExploreListener;
import com.fenvania.listener.JobFishListener;
import com.fenvania.listener.JobFurnaceListener;
import com.fenvania.listener.JobInteractListener;
import com.fenvania.listener.JobRepairListener;
import com.fenvania.listener.JobTntListener;
import com.fenvania.listener.JobTradeListener;
import com.fenvania.listener.PlayerSessionListener;
import com.fenvania.listener.SignListener;
import com.fenvania.listener.TravelListener;
import com.fenvania.manager.ActionProcessor;
import com.fenvania.manager.AfkTracker;
import com.fenvania.manager.BalanceManager;
import com.fenvania.manager.BoostManager;
import com.fenvania.manager.ChatInputManager;
import com.fenvania.manager.ConfigManager;
import com.fenvania.manager.ContestManager;
import com.fenvania.manager.CooldownManager;
import com.fenvania.manager.DiscordWebhook;
import com.fenvania.manager.EconomyManager;
import com.fenvania.manager.FundManager;
import com.fenvania.manager.JobEditor;
import com.fenvania.manager.JobManager;
import com.fenvania.manager.LeaderboardCache;
import com.fenvania.manager.PerkManager;
import com.fenvania.manager.PlacedBlockTracker;
import com.fenvania.manager.QuestManager;
import com.fenvania.manager.SignManager;
import com.fenvania.manager.StructurePingManager;
import com.fenvania.manager.TeamGoalManager;
import com.fenvania.manager.UpdateChecker;
import com.fenvania.model.PlayerJobData;
import com.fenvania.placeholder.FenvaNiaPlaceholders;
import com.fenvania.scheduler.Scheduler;
import com.fenvania.storage.Database;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.storage.SignRepository;
import com.fenvania.util.ConfigFiles;
import com.fenvania.util.MessageManager;
import com.fenvania.util.PayoutNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * fenvaNia main class. Wires every subsystem; Bukkit calls {@link #onEnable()}
 * after plugin load and {@link #onDisable()} on shutdown.
 */
public class FenvaNiaPlugin extends JavaPlugin {

    /** bStats plugin id. */
    private static final int BSTATS_PLUGIN_ID = 33122;

    /**
     * Handles for the three repeating tasks created in startTasks, so onDisable can cancel them.
     * The one-shot delayed tasks are not added here.
     */
    private final List<Scheduler.Task> tasks = new ArrayList<>();
    /**
     * Created early in onEnable, before anything is scheduled. It is null until then.
     */
    private Scheduler scheduler;

    /**
     * All managers below are assigned in onEnable and stay null until it reaches them, which is
     * why onDisable null-checks several of them.
     */
    private ConfigManager configManager;
    private Database database;
    private PlayerJobRepository repository;
    private SignRepository signRepository;
    private EconomyManager economyManager;
    private CooldownManager cooldownManager;
    private PlacedBlockTracker placedBlockTracker;
    private JobManager jobManager;
    private QuestManager questManager;
    private SignManager signManager;
    private ActionProcessor actionProcessor;
    private ChatInputManager chatInputManager;
    private JobEditor jobEditor;
    private MessageManager messageManager;
    private McMMOBridge mcmmoBridge;
    private MythicMobsBridge mythicMobsBridge;
    /**
     * The only manager assigned in onLoad, so it already exists before onEnable runs.
     */
    private WorldGuardHook worldGuardHook;
    private AfkTracker afkTracker;
    private BalanceManager balanceManager;
    private PerkManager perkManager;
    private StructurePingManager structurePingManager;
    private UpdateChecker updateChecker;
    private BoostManager boostManager;
    private ContestManager contestManager;
    private TeamGoalManager teamGoalManager;

    private LeaderboardCache leaderboardCache;
    private DiscordWebhook discordWebhook;
    private FundManager fundManager;
    private PayoutNotifier payoutNotifier;
    /**
     * Assigned in registerListeners and kept so getTravelListener can hand it out. The other
     * listeners are referenced only by Bukkit.
     */
    private TravelListener travelListener;
    private FenvaNiaApi api;

    @Override
    public void onLoad() {
        // The WorldGuard hook is registered during load, ahead of enable.
        worldGuardHook = new WorldGuardHook(this);
        // Because this runs in the load phase, getWorldGuardHook is non-null for the whole enable
        // sequence.
        worldGuardHook.register();
    }

    @Override
    public void onEnable() {
        // Bootstrap: bundled defaults first, then schema upgrade of the
        // existing file, then reload so the upgraded values are used.
        saveDefaultConfig();
        ConfigFiles.upgrade(this, "config.yml", false);

        reloadConfig();

        scheduler = new Scheduler(this);

        // The pie's supplier reads getConfig() each time the chart is sampled, so it reports the
        // current storage.type and falls back to "sqlite" when the key is absent.
        Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        metrics.addCustomChart(new SimplePie("storage_type",
                () -> getConfig().getString("storage.type", "sqlite")));

        messageManager = new MessageManager(this);

        configManager = new ConfigManager(this);
        // Loaded before the database and the placed-block tracker, whose construction reads values
        // from this manager.
        configManager.load();

        database = new Database(this);
        // The connection is opened before the two repositories that are built on this database.
        database.connect();
        repository = new PlayerJobRepository(database, getLogger());
        signRepository = new SignRepository(database, getLogger());

        economyManager = new EconomyManager(this);
        // Initial economy hook; retried one tick later below.
        economyManager.setup(false);

        cooldownManager = new CooldownManager();
        // The track limit and the persistence flag are fixed here at startup. reloadEverything
        // applies new values through configure.
        placedBlockTracker = new PlacedBlockTracker(this,
                configManager.getPlayerPlacedTrackLimit(),
                configManager.features().antiExploit().persistPlacedBlocks());
        afkTracker = new AfkTracker(configManager);
        balanceManager = new BalanceManager(configManager);
        perkManager = new PerkManager(this);
        structurePingManager = new StructurePingManager(this);
        boostManager = new BoostManager(this);
        contestManager = new ContestManager(this);
        // State is read from storage at startup, and both the autosave timer and onDisable write
        // it back. The same holds for the fund manager below.
        contestManager.load();
        teamGoalManager = new TeamGoalManager(this);
        leaderboardCache = new LeaderboardCache(this);
        discordWebhook = new DiscordWebhook(this);
        fundManager = new FundManager(this);
        fundManager.load();
        payoutNotifier = new PayoutNotifier(this);

        // Takes its collaborators directly, so the economy manager, the repository and the
        // cooldown manager must already exist at this point.
        jobManager = new JobManager(this, configManager, economyManager, repository, cooldownManager);
        questManager = new QuestManager(this, configManager);
        signManager = new SignManager(this, signRepository);
        actionProcessor = new ActionProcessor(this);
        chatInputManager = new ChatInputManager(this);
        jobEditor = new JobEditor(this, configManager);

        mcmmoBridge = new McMMOBridge(this);
        mcmmoBridge.setup();
        mythicMobsBridge = new MythicMobsBridge(this);
        mythicMobsBridge.setup();
        // setup is called before load, and both run after the two integration bridges have been
        // set up.
        teamGoalManager.setup();
        teamGoalManager.load();

        // Runs only after every manager exists, because listeners receive this plugin and can fire
        // events as soon as they are registered.
        registerListeners();

        FenvaNiaCommand commandHandler = new FenvaNiaCommand(this);
        // getCommand returns null for a command not declared in plugin.yml, so "fenvania" must be
        // declared there.
        getCommand("fenvania").setExecutor(commandHandler);
        getCommand("fenvania").setTabCompleter(commandHandler);

        // PlaceholderAPI is optional; the expansion is only registered when it is present.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new FenvaNiaPlaceholders(this).register();
        }

        // Signs are loaded after the sign listener is registered and before the repeating toplist
        // refresh starts.
        signManager.load();

        updateChecker = new UpdateChecker(this);
        updateChecker.start();

        // Reload: players may already be online, so bring their state up.
        for (Player player : getServer().getOnlinePlayers()) {
            afkTracker.markActive(player.getUniqueId());
            // Player data is loaded on the enabling thread. The quest and permission refresh runs
            // on the player's entity scheduler because it touches the player.
            jobManager.loadPlayer(player.getUniqueId(), player.getName());
            scheduler.runEntity(player, () -> {
                questManager.refreshIfNeeded(player);
                perkManager.refreshPermissions(player);
            });
        }

        api = new FenvaNiaApiImpl(this);
        // The API is published in two places: the static provider and Bukkit's ServicesManager at
        // normal priority. onDisable undoes both.
        FenvaNiaProvider.register(api);
        getServer().getServicesManager().register(FenvaNiaApi.class, api, this, ServicePriority.Normal);

        // Timers start only after the API and player data are in place.
        startTasks();

        // One tick later, retry the economy hook for late-loading soft dependencies.
        scheduler.runGlobalLater(() -> economyManager.setup(true), 1L);

        getLogger().info("FenvaNia enabled" + (Scheduler.isFolia() ? " (Folia)." : "."));
    }

    private void registerListeners() {
        // Bukkit registers the 24 listeners in array order. Only the travel listener is kept in a
        // field.
        travelListener = new TravelListener(this);
        Listener[] listeners = {
                new PlayerSessionListener(this),
                new ActivityListener(this),
                new JobBlockBreakListener(this),
                new JobBlockPlaceListener(this),
                new JobTntListener(this),
                new JobEntityDeathListener(this),
                new JobCustomKillListener(this),
                new JobFishListener(this),
                new JobEnchantListener(this),
                new JobCraftListener(this),
                new JobBrewListener(this),
                new JobConsumeListener(this),
                new JobFurnaceListener(this),
                new JobRepairListener(this),
                new JobAnimalListener(this),
                new JobTradeListener(this),
                new JobInteractListener(this),
                new JobExploreListener(this),
                new JobBrushListener(this),
                travelListener,
                new SignListener(this),
                new ChatListener(this),
                new EditorChatListener(this),
                new GUIListener(this)
        };
        for (Listener listener : listeners) {
            getServer().getPluginManager().registerEvents(listener, this);
        }
    }

    private void startTasks() {
        // Periodic autosave and cache cleanup.
        long autosaveTicks = 20L * 60 * Math.max(1, getConfig().getInt("autosave.interval-minutes", 5));
        // Example period: with interval-minutes at 5, this is 20 × 60 × 5 = 6000 ticks. A value of
        // 0 or below is clamped to 1, giving 1200 ticks. The task runs asynchronously, first after
        // one full interval, and also prunes the cooldown and balance caches.
        tasks.add(scheduler.runAsyncTimer(() -> {
            jobManager.saveAll();
            fundManager.save();
            teamGoalManager.save();
            contestManager.save();
            cooldownManager.cleanup(configManager.getAntiExploitCooldownSeconds());
            balanceManager.cleanup();
        }, autosaveTicks, autosaveTicks));

        // Leaderboard cache + sign refresh, after flushing player data.
        long boardTicks = 20L * configManager.features().leaderboardCacheSeconds();
        // The period is 20 ticks per configured second, so 30 seconds gives 600 ticks. The first
        // run comes after 40 ticks. saveAll runs before the refresh so the cache and the sign
        // toplists see flushed player data.
        tasks.add(scheduler.runAsyncTimer(() -> {
            jobManager.saveAll();
            leaderboardCache.refresh();
            signManager.refreshToplists();
        }, 40L, boardTicks));

        // Quest rollover, contest rotation, timed boosters, and time tally.
        tasks.add(scheduler.runGlobalTimer(() -> {
            // This global timer fires every 1200 ticks (one minute), first after one minute.
            // Boosts and contests tick once per run on the global thread.
            boostManager.tick();
            contestManager.tick();
            for (Player player : getServer().getOnlinePlayers()) {
                // Per-player work is handed to that player's entity scheduler, not done on the
                // global thread.
                scheduler.runEntity(player, () -> {
                    if (configManager.isQuestsEnabled()) {
                        questManager.refreshIfNeeded(player);
                    }
                    // The quest refresh above still runs for AFK players. Only the time tally is
                    // skipped for them.
                    if (afkTracker.isAfk(player.getUniqueId())) {
                        return;
                    }
                    PlayerJobData data = jobManager.getData(player.getUniqueId());
                    for (String jobId : data.getJobs().keySet()) {
                        // Each job the player holds gets the full 60 seconds. A player in two jobs
                        // gains 60 seconds in both for the same minute.
                        data.getStats(jobId).addSeconds(60);
                    }
                });
            }
        }, 20L * 60, 20L * 60));

        // Initial boost/contest tick shortly after startup.
        scheduler.runGlobalLater(() -> {
            // A one-shot tick 20 ticks after startup, so boosts and contests do not wait a full
            // minute for the global timer. It is not added to tasks.
            boostManager.tick();
            contestManager.tick();
        }, 20L);
    }

    /** Reload everything except storage. */
    public void reloadEverything() {
        // Bring the config on disk up to the bundled schema first, then reload.
        ConfigFiles.upgrade(this, "config.yml", false);
        // Storage is left connected. The config manager is reloaded first so the steps below read
        // the new values.
        configManager.reload();
        messageManager.reload();
        // Applies the reloaded limit and persistence flag to the tracker instance created in
        // onEnable.
        placedBlockTracker.configure(configManager.getPlayerPlacedTrackLimit(),
                configManager.features().antiExploit().persistPlacedBlocks());
        economyManager.setup();
        teamGoalManager.reload();
        // An immediate tick, so changed boost settings take effect without waiting up to a minute
        // for the global timer.
        boostManager.tick();
        // The permission refresh touches the player entity, so it runs on its entity scheduler.
        for (Player player : getServer().getOnlinePlayers()) {
            // Each refresh is queued on that player's entity scheduler, so it runs after this
            // method returns.
            scheduler.runEntity(player, () -> perkManager.refreshPermissions(player));
        }
        // The leaderboard is rebuilt asynchronously, off the thread that called this method.
        scheduler.runAsync(leaderboardCache::refresh);
    }

    @Override
    public void onDisable() {
        // Cancelled first, so no timer can start another autosave or refresh during the final
        // saves below.
        for (Scheduler.Task task : tasks) {
            task.cancel();
        }
        tasks.clear();
        // The null checks let shutdown proceed when enable stopped before these fields were
        // assigned.
        if (payoutNotifier != null) {
            payoutNotifier.shutdown();
        }
        if (jobManager != null) {
            // Final flush of player, fund, team-goal and contest data, while the database is still
            // connected.
            jobManager.saveAll();
        }
        if (fundManager != null) {
            fundManager.save();
        }
        if (teamGoalManager != null) {
            teamGoalManager.save();
        }
        if (contestManager != null) {
            contestManager.save();
        }
        if (api != null) {
            // The service is unregistered and the static provider is cleared, which mirrors the
            // two registrations in onEnable.
            getServer().getServicesManager().unregister(FenvaNiaApi.class, api);
            FenvaNiaProvider.register(null);
        }
        if (database != null) {
            // Disconnect comes last, after every save that may write through the database.
            database.disconnect();
        }
    }

    public Scheduler getScheduler() {
        // Null before onEnable creates it.
        return scheduler;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Database getDatabase() {
        return database;
    }

    public PlayerJobRepository getRepository() {
        return repository;
    }

    public SignRepository getSignRepository() {
        return signRepository;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public PlacedBlockTracker getPlacedBlockTracker() {
        return placedBlockTracker;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public QuestManager getQuestManager() {
        return questManager;
    }

    public SignManager getSignManager() {
        return signManager;
    }

    public ActionProcessor getActionProcessor() {
        return actionProcessor;
    }

    public ChatInputManager getChatInputManager() {
        return chatInputManager;
    }

    public JobEditor getJobEditor() {
        return jobEditor;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public McMMOBridge getMcMMOBridge() {
        return mcmmoBridge;
    }

    public MythicMobsBridge getMythicMobsBridge() {
        return mythicMobsBridge;
    }

    public WorldGuardHook getWorldGuardHook() {
        // Available from onLoad onward, unlike the other managers.
        return worldGuardHook;
    }

    public AfkTracker getAfkTracker() {
        return afkTracker;
    }

    public BalanceManager getBalanceManager() {
        return balanceManager;
    }

    public PerkManager getPerkManager() {
        return perkManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    /** The plugin jar. */
    public File getPluginFile() {
        // JavaPlugin.getFile is protected, so this public method exposes the jar to other classes.
        return getFile();
    }

    public StructurePingManager getStructurePingManager() {
        return structurePingManager;
    }

    public BoostManager getBoostManager() {
        return boostManager;
    }

    public ContestManager getContestManager() {
        return contestManager;
    }

    public TeamGoalManager getTeamGoalManager() {
        return teamGoalManager;
    }

    public LeaderboardCache getLeaderboardCache() {
        // Filled by the timer in startTasks and by reloadEverything.
        return leaderboardCache;
    }

    public DiscordWebhook getDiscordWebhook() {
        return discordWebhook;
    }

    public FundManager getFundManager() {
        return fundManager;
    }

    public PayoutNotifier getPayoutNotifier() {
        return payoutNotifier;
    }

    public TravelListener getTravelListener() {
        // Null until registerListeners has run during onEnable.
        return travelListener;
    }
}
