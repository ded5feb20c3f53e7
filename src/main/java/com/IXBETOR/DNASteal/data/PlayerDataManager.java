/*
 * Contract for the storage backends: loadPlayer and savePlayer move one player's data
 * asynchronously between storage and an in-memory state, the other methods read or change that
 * state, and shutdown by default only saves everything synchronously.
 */
package com.IXBETOR.DNASteal.data;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.EntityType;

/**
 * Tracks player DNA abilities and activation state.
 */
public interface PlayerDataManager {

    CompletableFuture<Void> loadPlayer(UUID uuid);

    CompletableFuture<Void> savePlayer(UUID uuid);

    void saveAllSync();

    Set<EntityType> getUnlockedAbilities(UUID uuid);

    EntityType getActiveAbility(UUID uuid);

    void setActiveAbility(UUID uuid, EntityType type);

    void unlockAbility(UUID uuid, EntityType type);

    void removeUnlockedAbility(UUID uuid, EntityType type);

    boolean hasAbilityUnlocked(UUID uuid, EntityType type);

    int getExtractionCount(UUID uuid);

    void incrementExtractionCount(UUID uuid);

    /**
     * Implementations that hold resources override this to release them after the final save.
     */
    default void shutdown() {
        saveAllSync();
    }
}
