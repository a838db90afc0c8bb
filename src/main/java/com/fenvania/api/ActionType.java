/*
 * Lists the kinds of player action that jobs reward and that processAction reports.
 */
package com.fenvania.api;

public enum ActionType {
    BREAK, TNTBREAK, HARVEST, PLACE,
    KILL, MMKILL, CUSTOMKILL, FISH,
    CRAFT, EAT, SMELT, BAKE, BREW, ENCHANT, REPAIR,
    BREED, TAME, MILK, DYE, SHEAR, EXPLORE, VTRADE,
    COLLECT, STRIPLOGS, BRUSH, TRAVEL, ELYTRA;
}
