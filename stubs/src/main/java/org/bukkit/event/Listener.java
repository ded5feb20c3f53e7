// Stand-in of the Paper API: a class with event handlers.
package org.bukkit.event;

public interface Listener { }
