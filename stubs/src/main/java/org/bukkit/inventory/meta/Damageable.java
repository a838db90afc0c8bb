// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory.meta;

/** Wear of a tool or armour piece. */
public interface Damageable extends ItemMeta {

    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
