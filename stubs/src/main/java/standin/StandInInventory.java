// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.BrewingStand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Slots of items with a holder and a title; a stored stack is a copy, getItem gives the stored stack itself. */
public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public StandInInventory(InventoryHolder holder, InventoryType type) {
        this(holder, type, type.getDefaultSize(), type.getDefaultTitle());
    }

    protected StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    /** A brewing stand's slots: 0-2 bottles, 3 ingredient, 4 fuel. */
    public static class Brewer extends StandInInventory implements BrewerInventory {

        public Brewer(BrewingStand holder) {
            super(holder, InventoryType.BREWING);
        }

        @Override
        public ItemStack getIngredient() {
            return getItem(3);
        }

        @Override
        public void setIngredient(ItemStack ingredient) {
            setItem(3, ingredient);
        }

        @Override
        public BrewingStand getHolder() {
            return (BrewingStand) super.getHolder();
        }
    }

    /** A crafting grid: slot 0 the result, then the matrix (3x3 at a table, 2x2 in the player's own). */
    public static class Crafting extends StandInInventory implements CraftingInventory {

        private Recipe recipe;

        public Crafting(InventoryHolder holder, boolean table) {
            super(holder, table ? InventoryType.WORKBENCH : InventoryType.CRAFTING);
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public void setResult(ItemStack result) {
            setItem(0, result);
        }

        @Override
        public ItemStack[] getMatrix() {
            return Arrays.copyOfRange(getContents(), 1, getSize());
        }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 1; i < getSize(); i++) {
                setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
            }
        }

        @Override
        public Recipe getRecipe() {
            // Gives what setRecipe last stored; setMatrix changes neither the recipe nor the
            // result, whereas in Paper both follow the matrix.
            return recipe;
        }

        /** Sets the recipe the matrix makes, and shows its result. */
        public void setRecipe(Recipe recipe) {
            this.recipe = recipe;
            setResult(recipe == null ? null : recipe.getResult());
        }
    }

    /** An anvil: slots 0 and 1 the inputs, 2 the result, with the level cost of the result. */
    public static class Anvil extends StandInInventory implements AnvilInventory {

        private int repairCost;

        public Anvil(InventoryHolder holder) {
            super(holder, InventoryType.ANVIL);
        }

        @Override
        public int getRepairCost() {
            return repairCost;
        }

        @Override
        public void setRepairCost(int levels) {
            repairCost = levels;
        }
    }
}
