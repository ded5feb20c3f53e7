// Stand-in of the Paper API: a command with its usage and aliases.
package org.bukkit.command;

import java.util.*;

public abstract class Command {
  private final String name;
  private final List<String> aliases = new ArrayList<>();
  private String usage = "";

  protected Command(String name) { this.name = name; }

  public String getName() { return name; }
  public String getUsage() { return usage; }
  public Command setUsage(String u) { usage = u == null ? "" : u; return this; }
  public List<String> getAliases() { return aliases; }
}
