/*
 * Keeps per-player ability data in a UUID-keyed in-memory map and persists it to a SQLite file in
 * the plugin data folder, through a HikariCP pool limited to one connection. The constructor opens
 * the pool and creates the table. loadPlayer fills the map asynchronously and merges with any
 * entry created meanwhile, the getters and setters touch only the map, and savePlayer, saveAllSync
 * and shutdown write entries back by replacing each row whole. shutdown saves everything on the
 * calling thread and then closes the pool, so it must come last.
 */
package com.IXBETOR.DNASteal.data;

import com.IXBETOR.DNASteal.Main;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;

/**
 * SQLite player data via HikariCP, using a single pooled connection.
 */
public class SQLiteDataManager implements PlayerDataManager {

    private final Main plugin;
    private final HikariDataSource dataSource;
    /**
     * The only source the getters read. A player with no entry reads as nothing unlocked, no
     * active ability and a count of 0. Entries are only removed at the start of loadPlayer.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public SQLiteDataManager(Main plugin) {
        this.plugin = plugin;
        // The database file sits in the plugin data folder, and an absolute path keeps the URL
        // independent of the working directory.
        File dbFile = new File(plugin.getDataFolder(), "dnasteal.db");
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
        // With a single connection, every load, save and shutdown write waits for that one
        // connection, so database access is serialised.
        config.setMaximumPoolSize(1);
        config.setPoolName("DNASteal-SQLite");
        config.setConnectionTestQuery("SELECT 1");
        dataSource = new HikariDataSource(config);
        // Runs on the constructing thread. A failure is only logged, and later queries then fail
        // and log on their own.
        createTable();
    }

    private void createTable() {
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {
            // The uuid column holds the 36-character string form and is the primary key that
            // INSERT OR REPLACE matches on.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_data ("
                    + "uuid VARCHAR(36) PRIMARY KEY, "
                    + "unlocked_abilities TEXT DEFAULT '', "
                    + "active_ability VARCHAR(50) DEFAULT NULL, "
                    + "extraction_count INT DEFAULT 0)");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create SQLite table", e);
        }
    }

    @Override
    public CompletableFuture<Void> loadPlayer(UUID uuid) {
        // Starts from no entry, so what the setters add while this runs is all new.
        cache.remove(uuid);
        // Runs on the common ForkJoinPool, so the merge below happens off the calling thread.
        return CompletableFuture.runAsync(() -> {
            PlayerData data = new PlayerData();
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "SELECT unlocked_abilities, active_ability, extraction_count "
                         + "FROM player_data WHERE uuid = ?")) {
                stmt.setString(1, uuid.toString());
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    String unlockedStr = rs.getString("unlocked_abilities");
                    if (unlockedStr != null && !unlockedStr.isEmpty()) {
                        // Each name is trimmed and converted on its own. Names that are not
                        // EntityType constants are skipped, and WARDEN is always dropped.
                        for (String s : unlockedStr.split(",")) {
                            try {
                                EntityType et = EntityType.valueOf(s.trim());
                                if (et != EntityType.WARDEN) data.unlockedAbilities.add(et);
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                    String activeStr = rs.getString("active_ability");
                    if (activeStr != null && !activeStr.isEmpty()) {
                        try {
                            EntityType et = EntityType.valueOf(activeStr);
                            if (et != EntityType.WARDEN) data.activeAbility = et;
                        } catch (IllegalArgumentException ignored) {}
                    }
                    // JDBC getInt returns 0 for SQL NULL.
                    data.extractionCount = rs.getInt("extraction_count");
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load player " + uuid, e);
                // Nothing is cached, so no save overwrites the stored data with an empty entry.
                return;
            }
            // Merged into the entry the setters made while this ran, so those changes stay.
            cache.merge(uuid, data, (current, loaded) -> {
                current.unlockedAbilities.addAll(loaded.unlockedAbilities);
                if (current.activeAbility == null) current.activeAbility = loaded.activeAbility;
                current.extractionCount += loaded.extractionCount;
                return current;
            });
        });
    }

    @Override
    public CompletableFuture<Void> savePlayer(UUID uuid) {
        PlayerData data = cache.get(uuid);
        // Without a cached entry nothing is written, and an already-completed future is returned.
        if (data == null) return CompletableFuture.completedFuture(null);
        // Copied on the calling thread, so the async write sees one fixed state while setters keep
        // changing the live entry.
        PlayerData snapshot = data.copy();
        return CompletableFuture.runAsync(() -> saveSync(uuid, snapshot));
    }

    private void saveSync(UUID uuid, PlayerData data) {
        // Comma-joined names in set iteration order. An empty set gives an empty string, which
        // loadPlayer reads back as nothing unlocked.
        String unlockedStr = data.unlockedAbilities.stream()
                .map(EntityType::name).collect(Collectors.joining(","));
        String activeStr = data.activeAbility != null ? data.activeAbility.name() : null;
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "INSERT OR REPLACE INTO player_data "
                     + "(uuid, unlocked_abilities, active_ability, extraction_count) "
                     + "VALUES (?, ?, ?, ?)")) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, unlockedStr);
            stmt.setString(3, activeStr);
            stmt.setInt(4, data.extractionCount);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // Only logged, so the future from savePlayer still completes normally.
            plugin.getLogger().log(Level.SEVERE, "Failed to save player " + uuid, e);
        }
    }

    @Override
    public void saveAllSync() {
        // Runs on the caller's thread, one write at a time through the single connection. The
        // iteration is weakly consistent, so entries added meanwhile may be missed.
        for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
            saveSync(entry.getKey(), entry.getValue().copy());
        }
    }

    @Override public Set<EntityType> getUnlockedAbilities(UUID uuid) {
        PlayerData data = cache.get(uuid);
        // A read-only view of the live set, not a snapshot.
        return data != null ? Collections.unmodifiableSet(data.unlockedAbilities) : Collections.emptySet();
    }

    @Override public EntityType getActiveAbility(UUID uuid) {
        PlayerData data = cache.get(uuid);
        return data != null ? data.activeAbility : null;
    }

    @Override public void setActiveAbility(UUID uuid, EntityType type) {
        // May create an entry before the load finishes, and the load then merges into it.
        cache.computeIfAbsent(uuid, k -> new PlayerData()).activeAbility = type;
    }

    @Override public void unlockAbility(UUID uuid, EntityType type) {
        // Creates an entry when none exists, which a pending load then merges into.
        cache.computeIfAbsent(uuid, k -> new PlayerData()).unlockedAbilities.add(type);
    }

    @Override public void removeUnlockedAbility(UUID uuid, EntityType type) {
        // With no entry this does nothing and creates none.
        PlayerData data = cache.get(uuid);
        if (data != null) data.unlockedAbilities.remove(type);
    }

    @Override public boolean hasAbilityUnlocked(UUID uuid, EntityType type) {
        PlayerData data = cache.get(uuid);
        return data != null && data.unlockedAbilities.contains(type);
    }

    @Override public int getExtractionCount(UUID uuid) {
        PlayerData data = cache.get(uuid);
        return data != null ? data.extractionCount : 0;
    }

    @Override public void incrementExtractionCount(UUID uuid) {
        // Creates an entry at 0 when none exists, so the first increment yields 1.
        cache.computeIfAbsent(uuid, k -> new PlayerData()).extractionCount++;
    }

    @Override public void shutdown() {
        saveAllSync();
        // The checks let shutdown run twice without closing the pool again.
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }

    /**
     * Touched by the async load thread and by other threads, hence the concurrent set and the
     * volatile fields.
     */
    private static class PlayerData {
        Set<EntityType> unlockedAbilities = ConcurrentHashMap.newKeySet();
        volatile EntityType activeAbility = null;
        volatile int extractionCount = 0;

        /**
         * The copy's set is independent of this one.
         */
        PlayerData copy() {
            PlayerData c = new PlayerData();
            c.unlockedAbilities.addAll(this.unlockedAbilities);
            c.activeAbility = this.activeAbility;
            c.extractionCount = this.extractionCount;
            return c;
        }
    }
}
