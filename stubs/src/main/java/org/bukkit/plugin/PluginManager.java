// Stand-in of the Paper API: loads and enables plug-ins and passes events to their handlers.
package org.bukkit.plugin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
  private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) { }

  private final Server server;
  private final List<Plugin> plugins = new ArrayList<>();
  private final List<Handler> handlers = new ArrayList<>();

  public PluginManager(Server server) { this.server = server; }

  public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

  public Plugin getPlugin(String name) {
    for (Plugin p : plugins) if (p.getName().equals(name)) return p;
    return null;
  }

  public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }

  /**
   * Unlike Bukkit, which throws IllegalPluginAccessException when the plug-in is not enabled, this
   * stub also registers listeners of a disabled plug-in, and they stay silent until it is enabled.
   */
  public void registerEvents(Listener l, Plugin p) {
    Set<Method> methods = new LinkedHashSet<>(List.of(l.getClass().getMethods()));
    methods.addAll(List.of(l.getClass().getDeclaredMethods()));
    for (Method m : methods) {
      EventHandler h = m.getAnnotation(EventHandler.class);
      // A method with @EventHandler but the wrong parameters is skipped silently here, where
      // Bukkit logs a severe message about an invalid handler signature.
      if (h == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
      m.setAccessible(true);
      handlers.add(new Handler(p, l, m, h));
    }
  }

  /** Calls the enabled plug-ins' handlers whose parameter takes the event, LOWEST to MONITOR. */
  public void callEvent(Event e) {
    // No thread check is made here, where Bukkit throws IllegalStateException when a synchronous
    // event is called off the main thread.
    List<Handler> hs = new ArrayList<>();
    for (Handler h : handlers) if (h.plugin.isEnabled() && h.method.getParameterTypes()[0].isInstance(e)) hs.add(h);
    hs.sort(Comparator.comparing(h -> h.info.priority()));
    for (Handler h : hs) {
      if (h.info.ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
      try {
        h.method.invoke(h.listener, e);
      } catch (InvocationTargetException | IllegalAccessException x) {
        server.getLogger().log(Level.SEVERE, "Could not pass event " + e.getEventName() + " to "
            + h.plugin.getDescription().getFullName(), x instanceof InvocationTargetException i ? i.getCause() : x);
      }
    }
  }

  // ---- Stand-in internals: loading as a server does ----

  /** A file of a plug-in jar or classes directory, null when absent. */
  public static byte[] read(File source, String name) throws IOException {
    if (source.isDirectory()) {
      File f = new File(source, name);
      return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }
    try (JarFile jar = new JarFile(source)) {
      var entry = jar.getJarEntry(name);
      if (entry == null) return null;
      try (InputStream in = jar.getInputStream(entry)) { return in.readAllBytes(); }
    }
  }

  /** Loads a plug-in jar or classes directory: plugin.yml, its main class (the server's classes first), its commands. */
  public Plugin loadPlugin(File source) throws Exception {
    byte[] yml = read(source, "plugin.yml");
    if (yml == null) throw new IOException("No plugin.yml in " + source);
    PluginDescriptionFile d = new PluginDescriptionFile(new Yaml().load(new String(yml, StandardCharsets.UTF_8)));
    URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, Server.class.getClassLoader());
    JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
    p.init(server, d, source, new File(server.getWorkDir(), "plugins/" + d.getName()));
    for (Map.Entry<?, ?> c : d.getCommands().entrySet()) {
      PluginCommand pc = new PluginCommand(c.getKey().toString(), p);
      List<String> labels = new ArrayList<>(List.of(pc.getName(), d.getName().toLowerCase(Locale.ROOT) + ":" + pc.getName()));
      if (c.getValue() instanceof Map<?, ?> m) {
        pc.setUsage(m.get("usage") == null ? "" : m.get("usage").toString());
        Object a = m.get("aliases");
        if (a instanceof List<?> l) for (Object o : l) pc.getAliases().add(o.toString());
        else if (a != null) pc.getAliases().add(a.toString());
      }
      labels.addAll(pc.getAliases());
      for (String label : labels) server.registerCommand(label, pc);
    }
    // No onLoad step runs between loading and enabling, unlike a server.
    plugins.add(p);
    p.getLogger().info("Loading " + d.getFullName());
    return p;
  }

  public void enablePlugin(Plugin p) {
    if (p.isEnabled()) return;
    p.getLogger().info("Enabling " + p.getDescription().getFullName());
    try {
      ((JavaPlugin) p).setEnabled(true);
    } catch (Throwable t) {
      server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + p.getDescription().getFullName() + " (Is it up to date?)", t);
      disablePlugin(p);
    }
  }

  public void disablePlugin(Plugin p) {
    if (!p.isEnabled()) return;
    p.getLogger().info("Disabling " + p.getDescription().getFullName());
    try {
      ((JavaPlugin) p).setEnabled(false);
    } catch (Throwable t) {
      server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + p.getDescription().getFullName(), t);
    }
    server.getScheduler().cancelTasks(p);
    handlers.removeIf(h -> h.plugin == p);
  }
}
