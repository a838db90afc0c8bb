// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

/**
 * A connected player. Every chat line, action bar and boss bar text it receives is kept (colour codes
 * included) and printed as {@code [NAME] text}; permissions are worked out by a {@link StandInPermissible}.
 */
public class StandInPlayer extends StandInEntity implements Player {

    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final StandInPermissible permissions = new StandInPermissible(this);
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInView craftingView = new StandInView(new StandInInventory.Crafting(this, false), this,
            "Crafting");
    private volatile StandInView view;
    private volatile boolean online = true;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile String locale = "en_us";
    private Location compassTarget;
    private ItemStack cursor;
    private int level;
    private float exp;
    private int totalExperience;
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // Every position other than ACTION_BAR, chat and system alike, is kept as an ordinary
            // received line. The action bar text is kept too and is only marked in the printed
            // line, whereas Paper shows it above the hotbar and not in chat.
            receive(position == ChatMessageType.ACTION_BAR ? "action bar" : null, legacy(components));
        }
    };

    public StandInPlayer(String name, UUID uuid, Location location) {
        super(uuid, EntityType.PLAYER, location, false);
        this.name = name;
        setSelf(this);
    }

    // ---- harness ----

    /** Every message received, oldest first. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    public void clearMessages() {
        messages.clear();
    }

    /** The last message received, or null. */
    public String lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Keeps and prints a received text; kind (action bar, title...) only marks the printed line. */
    void receive(String kind, String text) {
        messages.add(text);
        String line = "[" + name + "] " + (kind == null ? "" : "(" + kind + ") ") + text;
        if (Bukkit.getServer() instanceof StandInServer server) {
            server.print(line);
        } else {
            System.out.println(line);
        }
    }

    private static String legacy(BaseComponent... components) {
        String text = BaseComponent.toLegacyText(components);
        return text.startsWith("\u00a7f") ? text.substring(2) : text;
    }

    /** The top inventory of the open view, or null when none is open. */
    public Inventory openedInventory() {
        StandInView open = view;
        return open == null ? null : open.getTopInventory();
    }

    /** Clicks a raw slot of the open view (outside the window when out of range): fires InventoryClickEvent. */
    public void click(int rawSlot, ClickType type) {
        InventoryView v = getOpenInventory();
        SlotType slotType = v.getSlotType(rawSlot);
        int raw = slotType == SlotType.OUTSIDE ? -999 : rawSlot;
        int key = type == ClickType.NUMBER_KEY ? 0 : -1;
        fire(v.getTopInventory() instanceof CraftingInventory grid && slotType == SlotType.RESULT
                && grid.getRecipe() != null ? new CraftItemEvent(v, slotType, raw, type, key)
                : new InventoryClickEvent(v, slotType, raw, type, key));
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void addPermission(String permission) {
        permissions.addPermission(permission);
    }

    /** Walks to a place: fires PlayerMoveEvent and moves unless it is cancelled. */
    public boolean move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        fire(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(event.getTo());
        return true;
    }

    /** Breaks a block as the server does: BlockBreakEvent, then air, then BlockDropItemEvent for its drops. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        fire(event);
        if (event.isCancelled()) {
            return false;
        }
        BlockState state = block.getState();
        Collection<ItemStack> drops = block.getDrops(inventory.getItemInMainHand());
        block.setType(Material.AIR);
        if (event.isDropItems() && !drops.isEmpty()) {
            List<Item> spawned = new ArrayList<>();
            drops.forEach(drop -> spawned.add(block.getWorld().dropItemNaturally(block.getLocation(), drop)));
            BlockDropItemEvent dropEvent = new BlockDropItemEvent(block, state, this, new ArrayList<>(spawned));
            fire(dropEvent);
            spawned.stream().filter(item -> dropEvent.isCancelled() || !dropEvent.getItems().contains(item))
                    .forEach(Item::remove);
        }
        return true;
    }

    /** Places a block as the server does: the block is set, then BlockPlaceEvent; cancelled puts back the old one. */
    public boolean placeBlock(Block block, Material type) {
        BlockState replaced = block.getState();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN),
                new ItemStack(type), this, true, EquipmentSlot.HAND);
        fire(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
            return false;
        }
        return true;
    }

    static void fire(Event event) {
        if (Bukkit.getServer() != null) {
            Bukkit.getPluginManager().callEvent(event);
        }
    }

    // ---- the player ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            receive(null, message);
        }
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online && !isDead();
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOp() {
        return permissions.isOp();
    }

    @Override
    public void setOp(boolean value) {
        permissions.setOp(value);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.hasPermission(permission);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return permissions.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        permissions.removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        permissions.recalculatePermissions();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.getEffectivePermissions();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        StandInView open = view;
        return open != null ? open : craftingView;
    }

    /** Opens an inventory, closing the open one. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        // Neither InventoryCloseEvent nor InventoryOpenEvent is fired here, so no listener can
        // stop the open; Paper fires both and returns null when the open is cancelled.
        closeInventory();
        StandInView opened = new StandInView(inv, this, inv instanceof StandInInventory s ? s.getTitle()
                : inv.getType().getDefaultTitle());
        inv.getViewers().add(this);
        view = opened;
        return opened;
    }

    /** Closes the open view, if any. */
    @Override
    public void closeInventory() {
        // Paper fires InventoryCloseEvent here, while this stub only drops the view and the viewer
        // entry.
        StandInView open = view;
        if (open != null) {
            view = null;
            open.getTopInventory().getViewers().remove(this);
        }
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // Accepts null and fires no PlayerGameModeChangeEvent, unlike Paper, which rejects null
        // and lets listeners cancel the change.
        gameMode = mode;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor != null ? cursor : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getLocale() {
        // Always en_us here, while Paper returns the locale the client reported.
        return locale;
    }

    /**
     * Does nothing here; Paper sends the sound to the player's client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The stand-in has no client to play it.
    }

    @Override
    public Location getCompassTarget() {
        return compassTarget != null ? compassTarget.clone() : getWorld().getSpawnLocation();
    }

    @Override
    public void setCompassTarget(Location location) {
        compassTarget = location.clone();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    /** Adds experience points, raising the level as the game does. */
    @Override
    public synchronized void giveExp(int amount) {
        // A negative amount lowers totalExperience, possibly below zero, but never lowers the
        // level, and the progress stops at zero; the game instead steps levels down and keeps the
        // total at zero or more. Worked case: at level 0 with exp 0, an amount of 10 gives 10
        // points, minus 7 to reach level 1, which leaves 3 of 9, so exp ends at about 0.33.
        totalExperience += amount;
        float points = exp * toNextLevel(level) + amount;
        while (points >= toNextLevel(level)) {
            points -= toNextLevel(level);
            level++;
        }
        exp = Math.max(0, points) / toNextLevel(level);
    }

    private static int toNextLevel(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
