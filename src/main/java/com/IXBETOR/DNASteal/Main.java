/*
 * Boots the plugin by reading configuration, choosing a storage backend from it and wiring the
 * shared config and data managers into the item, ability, GUI and command components. It then
 * registers the listeners and the /dna command. The order of startup matters: the backend choice
 * needs the loaded config, and the GUI and command both need the ability listener already built.
 * Player data is loaded on join and for anyone online at enable, and saved on quit. On disable the
 * ability task is cancelled before the data manager shuts down.
 */
package com.IXBETOR.DNASteal;

import com.IXBETOR.DNASteal.commands.DNACommand;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.MySQLDataManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;
import com.IXBETOR.DNASteal.data.SQLiteDataManager;
import com.IXBETOR.DNASteal.data.YamlDataManager;
import com.IXBETOR.DNASteal.gui.GUIManager;
import com.IXBETOR.DNASteal.items.ItemManager;
import com.IXBETOR.DNASteal.listeners.AbilityListener;
import com.IXBETOR.DNASteal.listeners.ConsumeListener;
import com.IXBETOR.DNASteal.listeners.ExtractionListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    private ConfigManager configManager;
    /**
     * The backend is chosen once at enable, and join, quit and shutdown all go through this same
     * instance.
     */
    private PlayerDataManager dataManager;
    /**
     * Kept as a field, unlike the other components, so that onDisable can cancel its task.
     */
    private AbilityListener abilityListener;

    @Override
    public void onEnable() {
        // Initialize configuration
        this.configManager = new ConfigManager(this);

        // Initialize the appropriate data manager based on storage type config
        this.dataManager = createDataManager();

        // Initialize core components
        ItemManager itemManager = new ItemManager(this, configManager);
        // Built before GUIManager and DNACommand because both take it as a constructor argument.
        // It is also registered as a listener below.
        this.abilityListener = new AbilityListener(this, configManager, dataManager);
        GUIManager guiManager = new GUIManager(this, configManager, itemManager, dataManager, abilityListener);
        DNACommand dnaCommand = new DNACommand(this, configManager, guiManager, dataManager, itemManager, abilityListener);

        // Register event listeners
        getServer().getPluginManager().registerEvents(abilityListener, this);
        getServer().getPluginManager().registerEvents(new ExtractionListener(this, configManager, itemManager, dataManager), this);
        getServer().getPluginManager().registerEvents(new ConsumeListener(this, configManager, itemManager, dataManager, abilityListener), this);
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(this, this); // For join/quit events

        // Register commands
        PluginCommand cmd = getCommand("dna");
        // getCommand returns null when the plugin description does not declare "dna". In that case
        // the command is left unbound.
        if (cmd != null) {
            cmd.setExecutor(dnaCommand);
            cmd.setTabCompleter(dnaCommand);
        }

        // Load data for any players already online
        for (Player player : getServer().getOnlinePlayers()) {
            // Players who were already online when the plugin enabled produce no PlayerJoinEvent
            // for it, so their data is loaded here, matching what onPlayerJoin does for later
            // arrivals.
            dataManager.loadPlayer(player.getUniqueId());
        }

        getLogger().info("DNASteal v" + getDescription().getVersion() + " has been enabled!");
    }

    @Override
    public void onDisable() {
        // Cancel the ability task
        if (abilityListener != null) {
            // Either field is null if onEnable stopped before assigning it, hence the checks. The
            // task is cancelled before the data manager shuts down.
            abilityListener.cancelTask();
        }

        // Shut down the data manager
        if (dataManager != null) {
            dataManager.shutdown();
        }

        getLogger().info("DNASteal has been disabled!");
    }

    /**
     * Create the appropriate data manager based on the storage type in config.
     *
     * @return the initialized data manager
     */
    private PlayerDataManager createDataManager() {
        String type = configManager.getStorageType();
        PlayerDataManager manager;

        // The switch matches exact, case-sensitive strings. Any value other than "SQLITE" or
        // "MYSQL", including "YAML", falls through to the YAML backend.
        switch (type) {
            case "SQLITE":
                getLogger().info("Using SQLite storage backend.");
                manager = new SQLiteDataManager(this);
                break;
            case "MYSQL":
                getLogger().info("Using MySQL storage backend.");
                manager = new MySQLDataManager(this, configManager);
                break;
            case "YAML":
            default:
                getLogger().info("Using YAML storage backend.");
                manager = new YamlDataManager(this);
                break;
        }

        return manager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        dataManager.loadPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Pairs with the loadPlayer calls on join and at enable, so every player loaded that way
        // is saved through the same data manager when they leave.
        dataManager.savePlayer(event.getPlayer().getUniqueId());
    }
}
