package com.fenvania.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.papermc.paper.event.player.PlayerTradeEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ItemActionsTest extends ActionsTestBase {

    /**
     * Spawns an item entity of the given type at (0, 62, 4) in "world" and fires a PlayerFishEvent
     * for it with a null hook and the given state. It returns that same entity so the caller can
     * read the stack the listeners left in it, which the rare-catch perk may have replaced.
     */
    private Item catchOf(StandInPlayer player, Material type, PlayerFishEvent.State state) {
        Item item = (Item) server.world("world").spawnEntity(new Location(server.world("world"), 0, 62, 4),
                EntityType.ITEM);
        item.setItemStack(new ItemStack(type));
        fire(new PlayerFishEvent(player, item, null, state));
        return item;
    }

    @Test
    void fishPaysByCatchAndRareCatchSwapsIt() {
        // After the perk is set, the assertion accepts only treasure items, so at 1.0 per level a
        // level-1 rare catch has to swap the catch for the test to pass.
        config("perks.jobs.fisherman.rare_catch.value-per-level", 1.0);
        StandInPlayer alex = worker("Alex", "fisherman");
        // With no perk level the cod comes back unchanged.
        assertEquals(Material.COD, catchOf(alex, Material.COD, PlayerFishEvent.State.CAUGHT_FISH)
                .getItemStack().getType());
        // A REEL_IN state is fired as well, and the one check after both catches expects 0.5 and
        // 2.
        catchOf(alex, Material.SALMON, PlayerFishEvent.State.REEL_IN);
        earned(alex, "fisherman", 0.5, 2);

        plugin.getJobManager().getData(alex.getUniqueId()).setPerkLevel("fisherman", "rare_catch", 1);
        Material loot = catchOf(alex, Material.SALMON, PlayerFishEvent.State.CAUGHT_FISH).getItemStack().getType();
        assertTrue(List.of(Material.NAME_TAG, Material.SADDLE, Material.NAUTILUS_SHELL, Material.HEART_OF_THE_SEA)
                .contains(loot), loot::name);
        earned(alex, "fisherman", 0.6, 2);
    }

    @Test
    void craftPaysForTheItemsAClickMakes() {
        StandInPlayer alex = worker("Alex", "crafter");
        StandInInventory.Crafting grid = new StandInInventory.Crafting(null, true);
        grid.setMatrix(new ItemStack[]{new ItemStack(Material.COAL, 5), null, null, new ItemStack(Material.STICK, 3)});
        grid.setRecipe(() -> new ItemStack(Material.TORCH, 4));
        alex.openInventory(grid);
        alex.click(0, ClickType.LEFT);
        earned(alex, "crafter", 0.08, 0.8);
        // A shift-click expects 0.24 and 2.4, three times what the plain click paid.
        alex.click(0, ClickType.SHIFT_LEFT);
        earned(alex, "crafter", 0.24, 2.4);
        // A dirt stack on the cursor cannot take the torches, so this click is expected to craft
        // and pay nothing.
        alex.setItemOnCursor(new ItemStack(Material.DIRT));
        alex.click(0, ClickType.LEFT);
        earned(alex, "crafter", 0, 0);
    }

    @Test
    void furnacesPaySmeltAndSmokersBake() {
        StandInPlayer alex = worker("Alex", "miner", "crafter");
        // A smoker pays the crafter job: 3 cooked beef give 0.6 and 3.
        fire(new FurnaceExtractEvent(alex, block(1, Material.SMOKER), Material.COOKED_BEEF, 3, 0));
        earned(alex, "crafter", 0.6, 3);
        Block furnace = block(2, Material.FURNACE);
        fire(new FurnaceExtractEvent(alex, furnace, Material.COOKED_BEEF, 3, 0));
        fire(new FurnaceExtractEvent(alex, furnace, Material.IRON_INGOT, 2, 0));
        // Only the miner job is checked here, expecting 0.6 and 2 over the beef and the 2 iron
        // ingots taken from the plain furnace.
        earned(alex, "miner", 0.6, 2);
    }

    @Test
    void brewPaysWhoeverLastAddedTheIngredientPerBottle() {
        StandInPlayer alex = worker("Alex", "crafter");
        StandInPlayer bob = worker("Bob", "crafter");
        Block stand = block(1, Material.BREWING_STAND);
        BrewerInventory brewer = ((BrewingStand) stand.getState()).getInventory();
        alex.openInventory(brewer);
        alex.setItemOnCursor(new ItemStack(Material.NETHER_WART));
        // Slot 3 of a brewing stand is its ingredient slot, so this click makes Alex the one who
        // added the nether wart.
        alex.click(3, ClickType.LEFT);
        brewer.setIngredient(new ItemStack(Material.NETHER_WART));
        // Two of the three bottle slots are filled; pay is per bottle, so the two bottles give the
        // 1 and 4 expected below.
        brewer.setItem(0, new ItemStack(Material.POTION));
        brewer.setItem(2, new ItemStack(Material.POTION));
        fire(new BrewEvent(stand, brewer, new ArrayList<>(), 10));
        earned(alex, "crafter", 1, 4);

        bob.openInventory(brewer);
        bob.getInventory().setItem(0, new ItemStack(Material.BLAZE_POWDER));
        // In the view, the 27 main-inventory slots follow the top inventory, so raw slot
        // brewer.getSize() + 27 is Bob's hotbar slot 0, which holds the blaze powder he
        // shift-clicks.
        bob.click(brewer.getSize() + 27, ClickType.SHIFT_LEFT);
        brewer.setIngredient(new ItemStack(Material.BLAZE_POWDER));
        fire(new BrewEvent(stand, brewer, new ArrayList<>(), 10));
        // Bob added the last ingredient, so this brew pays Alex nothing, and Bob's balance ends at
        // 1.6 for the same two bottles.
        earned(alex, "crafter", 0, 0);
        assertEquals(1.6, balance(bob), 1e-9);
    }

    @Test
    void crafterEarnsFromEatingEnchantingRepairingAndTrading() {
        StandInPlayer alex = worker("Alex", "crafter");
        fire(new PlayerItemConsumeEvent(alex, new ItemStack(Material.BREAD), EquipmentSlot.HAND));
        // Eating bread expects 0.05 and 0.5.
        earned(alex, "crafter", 0.05, 0.5);

        // An enchant on a bow costing 30 levels, with an empty enchantment map, expects 1 and 5.
        fire(new EnchantItemEvent(alex, alex.getOpenInventory(), block(1, Material.ENCHANTING_TABLE),
                new ItemStack(Material.BOW), 30, new HashMap<>(), null, 0, 0));
        earned(alex, "crafter", 1, 5);

        StandInInventory.Anvil anvil = new StandInInventory.Anvil(null);
        anvil.setItem(2, new ItemStack(Material.IRON_PICKAXE));
        anvil.setRepairCost(3);
        alex.openInventory(anvil);
        // Alex's level is below the repair cost of 3, so taking the result pays nothing; once
        // setLevel(3) meets the cost, the same click pays 0.5 and 2.
        alex.click(2, ClickType.LEFT);
        earned(alex, "crafter", 0, 0);
        alex.setLevel(3);
        alex.click(2, ClickType.LEFT);
        earned(alex, "crafter", 0.5, 2);

        AbstractVillager villager = (AbstractVillager) server.world("world")
                .spawnEntity(new Location(server.world("world"), 0, 64, 6), EntityType.VILLAGER);
        // A trade for a one-emerald recipe with at most 5 uses expects 0.5 and 2.
        fire(new PlayerTradeEvent(alex, villager, new MerchantRecipe(new ItemStack(Material.EMERALD), 5), true, true));
        earned(alex, "crafter", 0.5, 2);
    }
}
