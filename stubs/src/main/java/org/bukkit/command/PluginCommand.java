// Stand-in of the Paper API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
  private final Plugin plugin;
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(String name, Plugin plugin) { super(name); this.plugin = plugin; }

  public Plugin getPlugin() { return plugin; }
  public CommandExecutor getExecutor() { return executor != null ? executor : (CommandExecutor) plugin; }
  public void setExecutor(CommandExecutor e) { executor = e; }
  public TabCompleter getTabCompleter() { return completer; }
  public void setTabCompleter(TabCompleter c) { completer = c; }
}
