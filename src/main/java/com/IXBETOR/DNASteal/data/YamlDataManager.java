/*
 * Keeps each player's unlocked abilities, active ability and extraction count in an in-memory map
 * and stores them as one YAML file per player UUID. loadPlayer reads the file on a background
 * thread and merges it into the map. The getters and setters work only on the map and never touch
 * the disk. savePlayer and saveAllSync write a copy of a player's entry back to that player's
 * file.
 */
package com.IXBETOR.DNASteal.data;

import com.IXBETOR.DNASteal.Main;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

/**
 * YAML-based implementation of PlayerDataManager.
 * Player data is stored in playerdata/<uuid>.yml inside the plugin's data folder.
 */
public class YamlDataManager implements PlayerDataManager {

    private final Main plugin;
    private final File dataFolder;
    /**
     * Keyed by player UUID; a load takes the player's entry out and puts it back when done, and the
     * first mutating call adds one, so reads return defaults only while loading or for players never
     * loaded or touched.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public YamlDataManager(Main plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        // The folder is created here, before any load or save builds a file path inside it.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    @Override
    public CompletableFuture<Void> loadPlayer(UUID uuid) {
        // Starts from no entry, so what the setters add while this runs is all new.
        cache.remove(uuid);
        // runAsync with no executor runs on the common fork-join pool, so the returned future
        // completes only after the data has been merged into the cache; callers that read right
        // after loading must wait on it.
        return CompletableFuture.runAsync(() -> {
            File file = new File(dataFolder, uuid.toString() + ".yml");
            // Stays empty when no file exists, so a first-time player is cached with no abilities,
            // no active ability and a count of 0.
            PlayerData data = new PlayerData();

            if (file.exists()) {
                YamlConfiguration yaml = new YamlConfiguration();
                try {
                    yaml.load(file);
                } catch (IOException | InvalidConfigurationException e) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to load player data for " + uuid, e);
                    // Nothing is cached, so no save overwrites the file with an empty entry.
                    return;
                }

                // Load active ability — skip WARDEN
                String activeStr = yaml.getString("active-ability");
                // A missing key gives null and an empty string is skipped; a name that
                // EntityType.valueOf rejects throws and leaves the active ability unset.
                if (activeStr != null && !activeStr.isEmpty()) {
                    try {
                        EntityType et = EntityType.valueOf(activeStr);
                        if (et != EntityType.WARDEN) {
                            data.activeAbility = et;
                        }
                    } catch (IllegalArgumentException ignored) {}
                }

                // Load unlocked abilities — skip WARDEN
                List<String> unlocked = yaml.getStringList("unlocked-abilities");
                // getStringList gives an empty list when the key is absent; each unknown name is
                // dropped on its own without affecting the rest.
                for (String s : unlocked) {
                    try {
                        EntityType et = EntityType.valueOf(s);
                        if (et != EntityType.WARDEN) {
                            data.unlockedAbilities.add(et);
                        }
                    } catch (IllegalArgumentException ignored) {}
                }

                // Load extraction count
                data.extractionCount = yaml.getInt("extraction-count", 0);
            }

            // Merged into the entry the setters made while the load was running, so those
            // changes stay.
            cache.merge(uuid, data, (current, loaded) -> {
                // Example: the file holds 5 extractions and ZOMBIE, and during the load the player
                // got two increments and unlocked BAT; the entry ends with a count of 7 and both
                // ZOMBIE and BAT. An active ability set during the load wins over the file's.
                current.unlockedAbilities.addAll(loaded.unlockedAbilities);
                if (current.activeAbility == null) current.activeAbility = loaded.activeAbility;
                current.extractionCount += loaded.extractionCount;
                return current;
            });
        });
    }

    @Override
    public CompletableFuture<Void> savePlayer(UUID uuid) {
        // With no entry nothing is written, any existing file is left as it was, and an already
        // completed future is returned.
        PlayerData data = cache.get(uuid);
        if (data == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Taken on the calling thread before the task starts, so changes made after this call are
        // not in the file until a later save.
        PlayerData snapshot = data.copy(); // snapshot for async write

        return CompletableFuture.runAsync(() -> saveSync(uuid, snapshot));
    }

    /**
     * Starts from an empty YamlConfiguration instead of loading the file, so each save replaces
     * the whole file with just the three keys below.
     */
    private void saveSync(UUID uuid, PlayerData data) {
        File file = new File(dataFolder, uuid.toString() + ".yml");
        YamlConfiguration yaml = new YamlConfiguration();

        // Setting null on a Bukkit configuration removes the key, so a player with no active
        // ability is saved without it and loads back as null.
        yaml.set("active-ability", data.activeAbility != null ? data.activeAbility.name() : null);
        yaml.set("unlocked-abilities", data.unlockedAbilities.stream()
                .map(EntityType::name)
                .collect(Collectors.toList()));
        yaml.set("extraction-count", data.extractionCount);

        try {
            yaml.save(file);
        } catch (IOException e) {
            // A failed write is only logged; the future still completes normally and the cached
            // data stays for the next save.
            plugin.getLogger().log(Level.SEVERE, "Failed to save player data for " + uuid, e);
        }
    }

    @Override
    public void saveAllSync() {
        // Writes every cached player one after another on the calling thread and returns only once
        // all of them are done.
        for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
            saveSync(entry.getKey(), entry.getValue().copy());
        }
    }

    @Override
    public Set<EntityType> getUnlockedAbilities(UUID uuid) {
        PlayerData data = cache.get(uuid);
        // Wraps the live set instead of copying it, so the view shows later unlocks and removals
        // but rejects changes made through it.
        return data != null ? Collections.unmodifiableSet(data.unlockedAbilities) : Collections.emptySet();
    }

    @Override
    public EntityType getActiveAbility(UUID uuid) {
        PlayerData data = cache.get(uuid);
        return data != null ? data.activeAbility : null;
    }

    @Override
    public void setActiveAbility(UUID uuid, EntityType type) {
        // Creates an entry for a player not yet loaded; a running or later loadPlayer merges the
        // file into this entry.
        PlayerData data = cache.computeIfAbsent(uuid, k -> new PlayerData());
        data.activeAbility = type;
    }

    @Override
    public void unlockAbility(UUID uuid, EntityType type) {
        PlayerData data = cache.computeIfAbsent(uuid, k -> new PlayerData());
        data.unlockedAbilities.add(type);
    }

    @Override
    public void removeUnlockedAbility(UUID uuid, EntityType type) {
        // Unlike the other setters this never creates an entry, because removing from a missing
        // entry changes nothing.
        PlayerData data = cache.get(uuid);
        if (data != null) {
            data.unlockedAbilities.remove(type);
        }
    }

    @Override
    public boolean hasAbilityUnlocked(UUID uuid, EntityType type) {
        PlayerData data = cache.get(uuid);
        return data != null && data.unlockedAbilities.contains(type);
    }

    @Override
    public int getExtractionCount(UUID uuid) {
        PlayerData data = cache.get(uuid);
        return data != null ? data.extractionCount : 0;
    }

    @Override
    public void incrementExtractionCount(UUID uuid) {
        PlayerData data = cache.computeIfAbsent(uuid, k -> new PlayerData());
        data.extractionCount++;
    }

    /**
     * Internal mutable cache entry for a single player.
     */
    private static class PlayerData {
        /**
         * A concurrent set and volatile fields let the load thread, the save snapshot and the
         * setters share one entry across threads.
         */
        Set<EntityType> unlockedAbilities = ConcurrentHashMap.newKeySet();
        volatile EntityType activeAbility = null;
        volatile int extractionCount = 0;

        PlayerData copy() {
            PlayerData copy = new PlayerData();
            copy.unlockedAbilities.addAll(this.unlockedAbilities);
            copy.activeAbility = this.activeAbility;
            copy.extractionCount = this.extractionCount;
            return copy;
        }
    }
}
