/*
 * Keeps per-player ability data in an in-memory map keyed by UUID and persists it to a MySQL table
 * through a HikariCP pool. The constructor builds the pool from ConfigManager values and creates
 * the table if needed. loadPlayer fills the map asynchronously, all getters and setters touch only
 * the map, and savePlayer and saveAllSync write entries back as upserts. Unlocked abilities are
 * stored as one comma-joined string of EntityType names. shutdown writes every cached entry
 * synchronously and then closes the pool, so no save may be issued after it.
 */
package com.IXBETOR.DNASteal.data;

import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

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
 * MySQL player data via HikariCP.
 */
public class MySQLDataManager implements PlayerDataManager {

    private final Main plugin;
    private final HikariDataSource dataSource;
    /**
     * The only source the getters read. A player with no entry reads as nothing unlocked, no
     * active ability and a count of 0. Entries are only removed at the start of loadPlayer.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public MySQLDataManager(Main plugin, ConfigManager cfg) {
        this.plugin = plugin;
        HikariConfig config = new HikariConfig();
        // The URL is built from the configured host, port and database, with fixed driver options
        // appended after the question mark.
        config.setJdbcUrl("jdbc:mysql://" + cfg.getMysqlHost() + ":"
                + cfg.getMysqlPort() + "/" + cfg.getMysqlDatabase()
                + "?useSSL=false&autoReconnect=true");
        config.setUsername(cfg.getMysqlUsername());
        config.setPassword(cfg.getMysqlPassword());
        // The configured pool size caps concurrent connections, so that many async loads and saves
        // can run at once; the default is 5.
        config.setMaximumPoolSize(cfg.getMysqlPoolSize());
        config.setPoolName("DNASteal-MySQL");
        config.setConnectionTestQuery("SELECT 1");
        // These driver properties turn on client-side caching of prepared statements, which the
        // repeated load and save queries reuse.
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        dataSource = new HikariDataSource(config);
        // Runs on the constructing thread. A failure is only logged, so construction still
        // succeeds and the later queries fail and log on their own.
        createTable();
    }

    private void createTable() {
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {
            // The uuid column holds the 36-character string form and is the primary key, which the
            // upsert in saveSync relies on.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_data ("
                    + "uuid VARCHAR(36) PRIMARY KEY, "
                    + "unlocked_abilities TEXT, "
                    + "active_ability VARCHAR(50) DEFAULT NULL, "
                    + "extraction_count INT DEFAULT 0)");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create MySQL table", e);
        }
    }

    @Override
    public CompletableFuture<Void> loadPlayer(UUID uuid) {
        // Starts from no entry, so what the setters add while this runs is all new.
        cache.remove(uuid);
        // runAsync without an executor runs on the common ForkJoinPool, so the merge below happens
        // off the calling thread, which is why the map and the entry fields are concurrent types.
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
                        // Each name is trimmed and converted on its own. A name that is not an
                        // EntityType constant is skipped without affecting the rest, and WARDEN is
                        // always dropped.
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
                    // JDBC getInt returns 0 for SQL NULL, so a row without a count loads as 0.
                    data.extractionCount = rs.getInt("extraction_count");
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load player " + uuid, e);
                // Nothing is cached, so no save overwrites the stored data with an empty entry.
                return;
            }
            // Runs when the query finds no row too, so a new player gets an entry. Merged into the
            // entry the setters made while this ran, so those changes stay.
            cache.merge(uuid, data, (current, loaded) -> {
                // The union keeps abilities from both sides. An active ability set during the load
                // wins over the stored one, and the counts are added, so 2 increments during the
                // load plus a stored 10 gives 12.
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
        // The copy is taken on the calling thread, so the async write sees one fixed state even
        // while setters keep changing the live entry.
        PlayerData snapshot = data.copy();
        return CompletableFuture.runAsync(() -> saveSync(uuid, snapshot));
    }

    private void saveSync(UUID uuid, PlayerData data) {
        // For example, a set of two constants A and B becomes "A,B", in the set's iteration order.
        // An empty set becomes an empty string, which loadPlayer reads back as nothing unlocked.
        String unlockedStr = data.unlockedAbilities.stream()
                .map(EntityType::name).collect(Collectors.joining(","));
        String activeStr = data.activeAbility != null ? data.activeAbility.name() : null;
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "INSERT INTO player_data (uuid, unlocked_abilities, active_ability, extraction_count) "
                     + "VALUES (?, ?, ?, ?) "
                     + "ON DUPLICATE KEY UPDATE unlocked_abilities = VALUES(unlocked_abilities), "
                     + "active_ability = VALUES(active_ability), extraction_count = VALUES(extraction_count)")) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, unlockedStr);
            stmt.setString(3, activeStr);
            stmt.setInt(4, data.extractionCount);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // The failure is only logged, so the future from savePlayer still completes normally.
            plugin.getLogger().log(Level.SEVERE, "Failed to save player " + uuid, e);
        }
    }

    @Override
    public void saveAllSync() {
        // Runs on the caller's thread and takes one pooled connection per entry. The iteration is
        // weakly consistent, so entries added meanwhile may or may not be written.
        for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
            saveSync(entry.getKey(), entry.getValue().copy());
        }
    }

    @Override public Set<EntityType> getUnlockedAbilities(UUID uuid) {
        PlayerData data = cache.get(uuid);
        // Returns a read-only view of the live set, not a snapshot, so the caller sees later
        // changes.
        return data != null ? Collections.unmodifiableSet(data.unlockedAbilities) : Collections.emptySet();
    }

    @Override public EntityType getActiveAbility(UUID uuid) {
        PlayerData data = cache.get(uuid);
        return data != null ? data.activeAbility : null;
    }

    @Override public void setActiveAbility(UUID uuid, EntityType type) {
        // Creates an entry when none is loaded yet; a load that completes later merges into it.
        cache.computeIfAbsent(uuid, k -> new PlayerData()).activeAbility = type;
    }

    @Override public void unlockAbility(UUID uuid, EntityType type) {
        // Like setActiveAbility, this creates an entry when none exists, which a pending load then
        // merges into.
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
        // The checks let shutdown run a second time without closing the pool again.
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }

    /**
     * Entries are touched by the async load thread and by other threads, hence the concurrent set
     * and the volatile fields.
     */
    private static class PlayerData {
        Set<EntityType> unlockedAbilities = ConcurrentHashMap.newKeySet();
        volatile EntityType activeAbility = null;
        volatile int extractionCount = 0;

        /**
         * The new set is independent of this one, so later changes to either side do not show in
         * the other.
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
