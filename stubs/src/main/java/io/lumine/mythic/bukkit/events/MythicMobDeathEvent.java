// Part of the stand-in of MythicMobs (tests and launcher only).
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a mob of a MythicMobs type dies; a test fires it with the plugin manager's callEvent. */
public class MythicMobDeathEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final MythicMob mobType;
    private final LivingEntity killer;

    public MythicMobDeathEvent(MythicMob mobType, LivingEntity killer) {
        this.mobType = mobType;
        this.killer = killer;
    }

    public MythicMob getMobType() {
        return mobType;
    }

    public LivingEntity getKiller() {
        return killer;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
