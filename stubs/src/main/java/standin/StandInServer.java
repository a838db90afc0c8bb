// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * The stand-in Paper server. The thread that calls {@link #start} is the main thread; time advances only through
 * {@link #tick}. Everything printed (logs, console and player messages) goes to stdout and is kept in {@link #log}.
 */
public final class StandInServer implements Server {

    private final File pluginsFolder;
    private final Thread mainThread = Thread.currentThread();
    private final List<String> log = new ArrayList<>();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private final List<String> dispatched = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInFolia folia = new StandInFolia(scheduler);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServices services = new StandInServices();
    private final StandInCommands commands = new StandInCommands(this);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final StandInConsole console = new StandInConsole(this);
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> known = new HashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();

    private StandInServer(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        // Only these two broadcast permissions are registered. The real server registers its full
        // set of default bukkit and minecraft permissions at startup, so any other such node is
        // unknown here.
        pluginManager.addPermission(new Permission("bukkit.broadcast.user", PermissionDefault.TRUE));
        pluginManager.addPermission(new Permission("bukkit.broadcast.admin", PermissionDefault.OP));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                    errors.add(record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    // ---- harness -------------------------------------------------------------------------------------

    /** Starts a server in {@code serverFolder} (plugins in its "plugins" folder) with the world "world". */
    public static StandInServer start(File serverFolder) {
        StandInServer server = new StandInServer(serverFolder);
        Bukkit.setServer(server);
        server.world("world");
        // The host opts out of metrics, so a run never reports to bStats.
        File metrics = new File(server.pluginsFolder, "bStats/config.yml");
        try {
            if (!metrics.exists()) {
                Files.createDirectories(metrics.getParentFile().toPath());
                Files.writeString(metrics.toPath(), "enabled: false\n", StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            server.logger.log(Level.WARNING, "Could not write " + metrics, e);
        }
        return server;
    }

    /** Loads a plugin from its jar (null: from the classpath's plugin.yml) and runs onLoad and onEnable. */
    public JavaPlugin loadPlugin(File jar) {
        JavaPlugin plugin;
        try {
            plugin = loader.loadPlugin(jar, pluginsFolder);
        } catch (InvalidPluginException e) {
            throw new IllegalStateException("Could not load plugin " + (jar == null ? "from the classpath" : jar), e);
        }
        pluginManager.add(plugin);
        plugin.getLogger().info("Loading server plugin " + plugin.getDescription().getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, ex.getMessage() + " initializing " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Registers and enables a plain plugin under {@code name} (for the stand-ins of optional plugins). */
    public Plugin addStandInPlugin(String name) {
        return addStandInPlugin(name, new StandInPlugin());
    }

    /** Registers and enables the given plugin object under {@code name}. */
    public <T extends JavaPlugin> T addStandInPlugin(String name, T plugin) {
        loader.initialize(plugin, new PluginDescriptionFile(name, "1.0", plugin.getClass().getName()),
                new File(pluginsFolder, name));
        pluginManager.add(plugin);
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** A player joins: created in "world" at 0,64,0, added online, PlayerJoinEvent fired, join message sent. */
    public StandInPlayer join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(name, uuid, new Location(world("world"), 0, 64, 0));
        player.setOp(ops.contains(name.toLowerCase(Locale.ROOT)));
        synchronized (this) {
            // A second join under an online name throws here. The real server instead kicks the
            // existing connection and lets the new one in.
            if (online.containsKey(uuid)) {
                throw new IllegalStateException(name + " is already online");
            }
            player.setOnline(true);
            online.put(uuid, player);
            known.put(uuid, name);
        }
        logger.info(name + " joined the game");
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
        return player;
    }

    /** Adds a name to the operator list (the server's ops file): that player is an operator now and on joining. */
    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
        StandInPlayer player = player(name);
        if (player != null) {
            player.setOp(true);
        }
    }

    /** A player leaves: the open inventory closes, PlayerQuitEvent is fired, the player goes offline. */
    public void quit(String name) {
        StandInPlayer player = player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        if (player.openedInventory() != null) {
            player.closeInventory();
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + name + " left the game");
        pluginManager.callEvent(event);
        synchronized (this) {
            online.remove(player.getUniqueId());
            player.setOnline(false);
        }
        logger.info(name + " left the game");
        broadcast(event.getQuitMessage());
    }

    private void broadcast(String message) {
        if (message != null && !message.isEmpty()) {
            getOnlinePlayers().forEach(p -> p.sendMessage(message));
        }
    }

    /** The online player with that name (any case), or null. */
    public StandInPlayer player(String name) {
        return (StandInPlayer) getPlayerExact(name);
    }

    /** Runs a command line (without '/'); a player's goes through PlayerCommandPreprocessEvent first. */
    public boolean command(CommandSender sender, String line) {
        if (sender instanceof Player player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            line = event.getMessage().substring(1);
            logger.info(player.getName() + " issued server command: /" + line);
        }
        return dispatch(sender, line);
    }

    private boolean dispatch(CommandSender sender, String line) {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Command Dispatched Async: " + line);
        }
        if (commands.dispatch(sender, line)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Tab completions of a command line (without '/'), as the client asks for them. */
    public List<String> tabComplete(CommandSender sender, String line) {
        return commands.tabComplete(sender, line);
    }

    /** The player chats: AsyncPlayerChatEvent off the main thread; if not cancelled, the line is sent. */
    public void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new HashSet<>(getOnlinePlayers()));
        // The caller blocks until the event thread ends, and then sends the line from its own
        // thread. On the real server, chat is handled on its chat thread without the main thread
        // waiting, so here every listener has run by the time chat returns.
        offMain(() -> pluginManager.callEvent(event), "Async Chat Thread - " + player.getName());
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        logger.info(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    /** Runs {@code work} on a thread of its own and waits for it (events a client's thread would fire). */
    private void offMain(Runnable work, String threadName) {
        Thread thread = new Thread(work, threadName);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Advances n ticks; before each tick and at the end, waits until no async task runs. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.awaitAsync();
            scheduler.tick();
        }
        scheduler.awaitAsync();
    }

    public void awaitAsync() {
        scheduler.awaitAsync();
    }

    /** Disables every plugin (last loaded first), then shuts down and unsets Bukkit's server. */
    public void stop() {
        scheduler.awaitAsync();
        List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            if (plugins.get(i).isEnabled()) {
                plugins.get(i).getLogger().info("Disabling " + plugins.get(i).getDescription().getFullName());
                pluginManager.disablePlugin(plugins.get(i));
            }
        }
        scheduler.awaitAsync();
        synchronized (this) {
            online.values().forEach(p -> p.setOnline(false));
            online.clear();
        }
        scheduler.shutdown();
        loader.close();
        Bukkit.setServer(null);
    }

    /** The world with that name, created if missing. */
    public synchronized StandInWorld world(String name) {
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInWorld(name));
    }

    public StandInConsole console() {
        return console;
    }

    /** Prints a line to stdout and keeps it in {@link #log}. */
    public void print(String line) {
        synchronized (log) {
            System.out.println(line);
            log.add(line);
        }
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Every exception logged so far (by the event bus, the scheduler, commands or plugins). */
    public List<Throwable> errors() {
        return new ArrayList<>(errors);
    }

    /** Every command line run through dispatchCommand, as "SENDER: line". */
    public List<String> dispatched() {
        return new ArrayList<>(dispatched);
    }

    StandInScheduler scheduler() {
        return scheduler;
    }

    StandInFolia folia() {
        return folia;
    }

    JavaPluginLoader loader() {
        return loader;
    }

    void registerCommands(Plugin plugin) {
        commands.register(plugin);
    }

    // ---- Server --------------------------------------------------------------------------------------

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        // These strings are fixed and do not follow the API build on the classpath.
        return "1.21.4-standin (MC: 1.21.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public String getMinecraftVersion() {
        return "1.21.4";
    }

    @Override
    public boolean getOnlineMode() {
        // Always offline mode, whatever any setting says, which matches the name-derived UUIDs
        // that join gives players.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServices getServicesManager() {
        return services;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return folia;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return folia;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return folia;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public synchronized Collection<StandInPlayer> getOnlinePlayers() {
        // Returns a copy taken under the lock, where the real server returns an unmodifiable live
        // view of its player list. A collection kept from this call does not see later joins or
        // quits.
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new StandInOfflinePlayer(id, known.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        synchronized (this) {
            for (Map.Entry<UUID, String> entry : known.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(name)) {
                    return new StandInOfflinePlayer(entry.getKey(), entry.getValue());
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        dispatched.add(sender.getName() + ": " + commandLine);
        return dispatch(sender, commandLine);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commands.get(name);
        return command instanceof PluginCommand plugin ? plugin : null;
    }

    @Override
    public synchronized World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public File getUpdateFolderFile() {
        return new File(pluginsFolder, "update");
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Color, style and flags are ignored, and only the title is kept, while the real server
        // builds the bar with all of them.
        return new StandInBossBar(title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54"
                    + " slots (got " + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }
}
