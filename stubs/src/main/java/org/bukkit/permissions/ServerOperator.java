// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();

    void setOp(boolean value);
}
