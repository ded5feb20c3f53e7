// Stand-in of the Paper API: an event.
package org.bukkit.event;

public abstract class Event {
  public String getEventName() { return getClass().getSimpleName(); }

  public enum Result { DENY, DEFAULT, ALLOW }
}
