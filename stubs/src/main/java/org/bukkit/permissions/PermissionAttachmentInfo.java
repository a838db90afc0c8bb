// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.permissions;

/** One effective permission of a {@link Permissible} and where it comes from. */
public class PermissionAttachmentInfo {

    private final String permission;
    private final PermissionAttachment attachment;
    private final boolean value;

    /**
     * Ignores permissible, unlike Bukkit's getPermissible.
     */
    public PermissionAttachmentInfo(Permissible permissible, String permission, PermissionAttachment attachment,
            boolean value) {
        this.permission = permission;
        this.attachment = attachment;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public PermissionAttachment getAttachment() {
        return attachment;
    }

    public boolean getValue() {
        return value;
    }
}
