// Stand-in for the Bukkit API class org.bukkit.permissions.PermissionAttachmentInfo: one permission node a
// player has, and whether it is granted or denied.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
