// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block.data;

/** A block that grows: crops, stems, cactus, sugar cane... */
public interface Ageable extends BlockData {

    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
