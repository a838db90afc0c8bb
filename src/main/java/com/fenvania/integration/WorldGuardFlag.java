package com.fenvania.integration;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The actual WorldGuard calls - the only code that names WorldGuard classes.
 *
 * <p>Kept out of {@link WorldGuardHook} on purpose: the JVM only links a bytecode
 * class when it is first <em>used</em>, so as long as nothing in this file is ever
 * invoked without WorldGuard present, the plugin runs fine on servers without it.
 */
final class WorldGuardFlag {

    static final String NAME = "fenvania-payout";

    private final StateFlag flag;

    WorldGuardFlag() {
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        // Defaults to ALLOW: the flag only ever revokes, a region without it must keep paying.
        StateFlag created = new StateFlag(NAME, true);
        StateFlag resolved;
        try {
            // Registration must happen before WorldGuard finishes loading flags, or it fails and
            // the hook stays inactive.
            registry.register(created);
            resolved = created;
        } catch (FlagConflictException e) {
            // Already registered by someone else (or by us, if FenvaNia is reloaded) - reuse it.
            Flag<?> existing = registry.get(NAME);
            // Reuse only works if the existing flag is a StateFlag; any other type under the same
            // name cannot be tested.
            if (existing instanceof StateFlag state) {
                resolved = state;
            } else {
                // Thrown from the constructor so WorldGuardHook catches it and stays inactive.
                throw new IllegalStateException("Flag " + NAME + " is taken", e);
            }
        }
        flag = resolved;
    }

    boolean allows(Player player, Location location) {
        LocalPlayer local = WorldGuardPlugin.inst().wrapPlayer(player);
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        // testState returns false only when a region denies the flag; with the default above,
        // unflagged areas allow.
        return query.testState(BukkitAdapter.adapt(location), local, flag);
    }
}
