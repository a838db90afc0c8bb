// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Permissions as Bukkit works them out: the defaults of the registered permissions for the op flag, then
 * permissions granted by hand ({@link #addPermission}, like a permissions plugin), then plugin attachments; each
 * with its child permissions. A permission nobody set follows its registered default, else op only.
 */
public class StandInPermissible implements Permissible {

    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final Set<String> granted = new LinkedHashSet<>();
    private final Permissible owner;
    private volatile boolean op;

    /** Permissions of {@code owner} (the attachments' permissible), or of this object itself when null. */
    public StandInPermissible(Permissible owner) {
        this.owner = owner == null ? this : owner;
    }

    public StandInPermissible() {
        this(null);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** Grants a permission directly (as a permissions plugin would). */
    public synchronized void addPermission(String name) {
        granted.add(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasPermission(String name) {
        // A null name throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        String key = name.toLowerCase(Locale.ROOT);
        PermissionAttachmentInfo info = effective().get(key);
        if (info != null) {
            return info.getValue();
        }
        Permission perm = manager() == null ? null : manager().getPermission(key);
        return (perm == null ? Permission.DEFAULT_PERMISSION : perm.getDefault()).getValue(isOp());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plugin is not checked for null or for being enabled, unlike Bukkit, which throws
        // IllegalArgumentException for either.
        PermissionAttachment attachment = new PermissionAttachment(plugin, owner);
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (attachment == null) {
            throw new IllegalArgumentException("Attachment cannot be null");
        }
        // The attachment's removal callback is never run here; Bukkit runs it after removing the
        // attachment.
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + owner);
        }
    }

    @Override
    public void recalculatePermissions() {
        // Worked out on every query; nothing is cached.
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>(effective().values());
    }

    private static PluginManager manager() {
        return Bukkit.getServer() == null ? null : Bukkit.getPluginManager();
    }

    private Map<String, PermissionAttachmentInfo> effective() {
        Map<String, PermissionAttachmentInfo> out = new LinkedHashMap<>();
        PluginManager pm = manager();
        if (pm != null) {
            for (Permission perm : pm.getDefaultPermissions(isOp())) {
                put(out, perm.getName(), true, null, pm);
            }
        }
        synchronized (this) {
            granted.forEach(name -> put(out, name, true, null, pm));
        }
        for (PermissionAttachment attachment : attachments) {
            attachment.getPermissions().forEach((name, value) -> put(out, name, value, attachment, pm));
        }
        return out;
    }

    private void put(Map<String, PermissionAttachmentInfo> out, String name, boolean value,
            PermissionAttachment attachment, PluginManager pm) {
        String key = name.toLowerCase(Locale.ROOT);
        out.put(key, new PermissionAttachmentInfo(owner, key, attachment, value));
        Permission perm = pm == null ? null : pm.getPermission(key);
        if (perm != null) {
            // A child takes the parent's value, inverted when the parent is denied.
            perm.getChildren().forEach((child, childValue) -> put(out, child, childValue ^ !value, attachment, pm));
        }
    }
}
