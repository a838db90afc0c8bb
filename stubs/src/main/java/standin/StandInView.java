// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An open inventory: raw slots 0.. are the top, then the player's storage 9-35, then the hotbar 0-8. */
public final class StandInView implements InventoryView {

    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public StandInView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        int i = rawSlot - top.getSize();
        if (rawSlot < 0 || i < 0 || i >= 36) {
            return rawSlot;
        }
        return i < 27 ? i + 9 : i - 27;
    }

    @Override
    public SlotType getSlotType(int rawSlot) {
        if (getInventory(rawSlot) == null) {
            return SlotType.OUTSIDE;
        }
        if (rawSlot >= top.getSize()) {
            return convertSlot(rawSlot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        return switch (top.getType()) {
            case WORKBENCH, CRAFTING -> rawSlot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
            case FURNACE, SMOKER, BLAST_FURNACE -> rawSlot == 2 ? SlotType.RESULT
                    : rawSlot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
            case BREWING -> rawSlot == 4 ? SlotType.FUEL : SlotType.CRAFTING;
            case ANVIL, GRINDSTONE, MERCHANT, SMITHING, CARTOGRAPHY, LOOM, STONECUTTER ->
                    rawSlot == top.getSize() - 1 ? SlotType.RESULT : SlotType.CRAFTING;
            default -> SlotType.CONTAINER;
        };
    }

    @Override
    public int countSlots() {
        // Always the top's size plus 36. The real view of a player's own inventory (type CRAFTING)
        // also counts armor and off-hand slots, so those raw slots are OUTSIDE here.
        return top.getSize() + 36;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public void close() {
        player.closeInventory();
    }
}
