// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

/** The state of a block: its material, and the age of growing blocks. */
public class StandInBlockData implements BlockData {

    /** Blocks that grow, with their maximum age. */
    private static final Map<Material, Integer> MAX_AGE = Map.ofEntries(Map.entry(Material.WHEAT, 7),
            Map.entry(Material.CARROTS, 7), Map.entry(Material.POTATOES, 7), Map.entry(Material.BEETROOTS, 3),
            Map.entry(Material.NETHER_WART, 3), Map.entry(Material.COCOA, 2), Map.entry(Material.SWEET_BERRY_BUSH, 3),
            Map.entry(Material.MELON_STEM, 7), Map.entry(Material.PUMPKIN_STEM, 7), Map.entry(Material.CACTUS, 15),
            Map.entry(Material.SUGAR_CANE, 15), Map.entry(Material.KELP, 25), Map.entry(Material.CAVE_VINES, 25),
            Map.entry(Material.TWISTING_VINES, 25), Map.entry(Material.WEEPING_VINES, 25),
            Map.entry(Material.BAMBOO, 1), Map.entry(Material.TORCHFLOWER_CROP, 1), Map.entry(Material.PITCHER_CROP, 4),
            Map.entry(Material.CHORUS_FLOWER, 5), Map.entry(Material.FROSTED_ICE, 3), Map.entry(Material.FIRE, 15));

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    /** The default data of a block: growing blocks at age 0. */
    public static BlockData create(Material material) {
        Integer max = MAX_AGE.get(material);
        return max == null ? new StandInBlockData(material) : new Grows(material, max);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        // The string names only the material and, for growing blocks, their age; other block
        // properties such as facing are never included, unlike Paper, whose string lists every
        // property of the block's state.
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData d && d.getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAsString());
    }

    @Override
    public String toString() {
        return "BlockData{" + getAsString() + "}";
    }

    /** A growing block. */
    static final class Grows extends StandInBlockData implements Ageable {

        private final int max;
        private int age;

        Grows(Material material, int max) {
            super(material);
            this.max = max;
        }

        @Override
        public int getAge() {
            return age;
        }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > max) {
                throw new IllegalArgumentException("age " + age + " is not in 0.." + max);
            }
            this.age = age;
        }

        @Override
        public int getMaximumAge() {
            return max;
        }

        @Override
        public String getAsString() {
            return super.getAsString() + "[age=" + age + "]";
        }

        @Override
        public Grows clone() {
            return (Grows) super.clone();
        }
    }
}
