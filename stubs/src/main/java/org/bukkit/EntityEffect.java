// Stand-in of the Paper API: entity effects (the console prints them).
package org.bukkit;

public enum EntityEffect { TOTEM_RESURRECT }
