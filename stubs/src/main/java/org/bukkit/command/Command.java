// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command of the server. */
public abstract class Command {

    private final String name;
    private String usageMessage;
    private String permission;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        // Description and aliases are dropped; Bukkit's Command stores both.
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) {
                return true;
            }
        }
        return false;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        // Always this text; Bukkit sends the command's own permission message instead when one is
        // set.
        target.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. Please contact"
                + " the server administrators if you believe that this is a mistake.");
        return false;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
