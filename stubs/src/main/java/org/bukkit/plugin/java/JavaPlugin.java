// Stand-in of the Paper API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
  private Server server;
  private PluginDescriptionFile description;
  private File source, dataFolder;
  private Logger logger;
  private FileConfiguration config;
  private boolean enabled;

  /** Stand-in: what the server gives a plug-in it loads. */
  public final void init(Server server, PluginDescriptionFile description, File source, File dataFolder) {
    this.server = server;
    this.description = description;
    this.source = source;
    this.dataFolder = dataFolder;
    this.logger = server.newLogger("[" + description.getName() + "] ");
  }

  public void onEnable() { }
  public void onDisable() { }

  @Override public Server getServer() { return server; }
  @Override public Logger getLogger() { return logger; }
  @Override public File getDataFolder() { return dataFolder; }
  @Override public PluginDescriptionFile getDescription() { return description; }
  @Override public String getName() { return description.getName(); }
  @Override public boolean isEnabled() { return enabled; }

  /** Calls onEnable / onDisable (the plug-in manager does this). */
  public final void setEnabled(boolean e) {
    // Public here, where Bukkit's setEnabled is protected; the toggle itself matches.
    if (e == enabled) return;
    enabled = e;
    if (e) onEnable(); else onDisable();
  }

  public PluginCommand getCommand(String name) {
    // Bukkit lower-cases the name and, failing a match, also tries the label prefixed with the
    // plug-in's name; this stub looks up the name exactly as given.
    PluginCommand c = server.getPluginCommand(name);
    return c != null && c.getPlugin() == this ? c : null;
  }

  @Override public boolean onCommand(CommandSender s, Command c, String label, String[] args) { return false; }
  @Override public List<String> onTabComplete(CommandSender s, Command c, String label, String[] args) { return null; }

  public InputStream getResource(String name) {
    try {
      byte[] b = PluginManager.read(source, name);
      return b == null ? null : new ByteArrayInputStream(b);
    } catch (IOException e) {
      return null;
    }
  }

  public void saveResource(String name, boolean replace) {
    InputStream in = getResource(name);
    if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found in " + source);
    File out = new File(dataFolder, name);
    if (out.exists() && !replace) {
      logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
      return;
    }
    try {
      out.getParentFile().mkdirs();
      Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
    }
  }

  public void saveDefaultConfig() {
    if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
  }

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  /** Reads config.yml from the data folder, with the plug-in's own config.yml as defaults. */
  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    InputStream d = getResource("config.yml");
    if (d != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(d, StandardCharsets.UTF_8)));
  }

  public void saveConfig() {
    // The message names the data folder, where Bukkit names the config.yml file itself.
    try { getConfig().save(new File(dataFolder, "config.yml")); } catch (IOException e) {
      logger.log(Level.SEVERE, "Could not save config to " + dataFolder, e);
    }
  }
}
