// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's inventory: 0-8 hotbar (the main hand holds slot 0), 9-35 storage, 36-39 boots..helmet, 40 off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER);
    }

    /** Slots 0-35, without armour and off hand. */
    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), 36);
    }

    private ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Always slot 0, unlike Paper, where the main hand follows the selected hotbar slot.
        return orAir(getItem(0));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(40));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), 36, 40);
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> 0;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> throw new IllegalArgumentException("A player has no body slot");
        };
    }

    /** Never null: an AIR stack when the slot is empty. */
    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(index(slot)));
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
