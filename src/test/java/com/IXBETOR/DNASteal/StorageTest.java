/*
 * Checks the storage back-ends the same way: useStorage switches storage.type and restarts, store
 * writes a player's data as the back-end keeps it, and joining and then reading "dna progress"
 * shows what was loaded. hold blocks reads of the stored data and garble corrupts it, so the tests
 * can check that changes made during a slow load are kept and that a failed load leaves the stored
 * data as it was. The MySQL cases need a database on localhost:3306 with the dnasteal user.
 */
package com.IXBETOR.DNASteal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest extends ServerTest {

    /** MySQL rows outlive a run, so each test takes a player nobody has used yet. */
    private final String name = "P" + Long.toString(System.nanoTime() % 1_000_000_000_000L, 36);

    /**
     * The name is P plus at most 8 base-36 digits, since nanoTime mod 10^12 stays below 36^8; the
     * UUID is derived from it as offline-mode Minecraft does, so that the file and rows match the
     * player who joins.
     */
    private final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));

    private String url(String type) {
        return type.equals("SQLITE") ? "jdbc:sqlite:" + new File(dir, "plugins/DNASteal/dnasteal.db")
                : "jdbc:mysql://localhost:3306/dnasteal?user=dnasteal&password=dnasteal";
    }

    private File playerFile() {
        return new File(dir, "plugins/DNASteal/playerdata/" + uuid + ".yml");
    }

    /** Writes the player's stored data as the back-end keeps it; unlocked is comma-joined. */
    private void store(String type, String unlocked, String active, int count) throws Exception {
        if (type.equals("YAML")) {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("active-ability", active);
            yaml.set("unlocked-abilities", List.of(unlocked.split(",")));
            yaml.set("extraction-count", count);
            yaml.save(playerFile());
            return;
        }
        try (Connection conn = DriverManager.getConnection(url(type));
             PreparedStatement stmt = conn.prepareStatement("REPLACE INTO player_data VALUES (?, ?, ?, ?)")) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, unlocked);
            stmt.setString(3, active);
            stmt.setInt(4, count);
            stmt.executeUpdate();
        }
    }

    /**
     * Keeps the stored data from being read until the returned release runs: the SQLite file
     * behind a lock, the YAML file behind a pipe that is fed its text then.
     */
    private Callable<Void> hold(String type) throws Exception {
        if (type.equals("YAML")) {
            Path file = playerFile().toPath();
            byte[] text = Files.readAllBytes(file);
            Files.delete(file);
            // Once the path is a FIFO, the plug-in's read of it blocks until a writer opens it;
            // this needs the POSIX mkfifo tool.
            new ProcessBuilder("mkfifo", file.toString()).start().waitFor();
            // Writing blocks until a reader is there and then hands over the saved text; the path
            // stays a FIFO afterwards.
            return () -> { Files.write(file, text); return null; };
        }
        Connection conn = DriverManager.getConnection(url(type));
        // An exclusive SQLite transaction keeps other connections off the database until COMMIT;
        // hold is only used with YAML and SQLITE.
        conn.createStatement().execute("BEGIN EXCLUSIVE");
        return () -> { conn.createStatement().execute("COMMIT"); conn.close(); return null; };
    }

    /** Breaks the stored YAML; the returned release puts its text back. */
    private Callable<Void> garble() throws IOException {
        Path file = playerFile().toPath();
        byte[] text = Files.readAllBytes(file);
        // An unclosed flow list cannot be parsed, so loading this file fails.
        Files.writeString(file, "unlocked-abilities: [ZOMBIE");
        return () -> { Files.write(file, text); return null; };
    }

    private void useStorage(String type) throws IOException {
        start();
        config("storage.type", type);
        config("storage.mysql.username", "dnasteal");
        config("storage.mysql.password", "dnasteal");
        config("extraction.success-chance", 100);
        // The restart applies the settings written after the first start created config.yml, and
        // its log must name the chosen back-end.
        has(restart(), "Using " + (type.equals("YAML") ? "YAML" : type.equals("SQLITE") ? "SQLite" : "MySQL") + " storage backend.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE", "MYSQL"})
    void progressSurvivesQuitAndRestart(String type) throws IOException {
        useStorage(type);
        String p = name;
        // Consuming Zombie and then Blaze DNA unlocks both and leaves Blaze active, one Cow
        // extraction at 100% makes the count 1, and quitting saves all of it.
        run("join " + p + " op", "cmd " + p + " dna give " + p + " zombie", "use " + p + " right",
                "cmd " + p + " dna give " + p + " blaze", "use " + p + " right",
                "cmd " + p + " dna give " + p + " extractor", "interact " + p + " " + spawn("COW", 2, 0), "quit " + p);
        restart();
        has(run("join " + p, "cmd " + p + " dna progress"), "Total extractions: 1", "Unlocked abilities: 2/34",
                "Active ability: Blaze");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE", "MYSQL"})
    void loadingDropsUnknownAndWardenNames(String type) throws Exception {
        useStorage(type);
        // Only ZOMBIE is loaded: WARDEN is dropped although it names a mob, NOT_A_MOB is unknown,
        // and the active WARDEN becomes none while the count of 3 stays.
        store(type, "ZOMBIE,WARDEN,NOT_A_MOB", "WARDEN", 3);
        has(run("join " + name, "cmd " + name + " dna progress"), "Total extractions: 3",
                "Unlocked abilities: 1/34", "Unlocked: Zombie", "Active ability: none");
        String fresh = name + "x";
        has(run("join " + fresh, "cmd " + fresh + " dna progress"), "Total extractions: 0", "Unlocked: none", "Active ability: none");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void changesMadeWhileLoadingAreKept(String type) throws Exception {
        useStorage(type);
        store(type, "ZOMBIE", "ZOMBIE", 3);
        Callable<Void> release = hold(type);
        Player p = console.server().join(name, true);
        console.server().dispatchCommand(p, "dna give " + name + " blaze");
        // The release comes from another thread after a second, so the load is still stalled when
        // the give above is dispatched.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                release.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        run("use " + name + " right");
        // The path is still a FIFO after the release; deleting it keeps any later open of it from
        // blocking.
        if (type.equals("YAML")) Files.delete(playerFile().toPath());
        // The 3 comes from the stored data, while the second ability and Blaze come from the
        // changes made during the load, so neither overwrote the other.
        has(run("cmd " + name + " dna progress"), "Total extractions: 3", "Unlocked abilities: 2/34",
                "Active ability: Blaze");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void failedLoadLeavesStoredDataAlone(String type) throws Exception {
        useStorage(type);
        store(type, "ZOMBIE", "ZOMBIE", 3);
        // For YAML the file is made unreadable and for SQLite it is locked; either way the join's
        // load fails.
        Callable<Void> release = type.equals("YAML") ? garble() : hold(type);
        has(run("join " + name), "Failed to load player");
        release.call();
        // Quitting after the failed load must not save over the stored data, as the check after
        // the restart shows.
        run("quit " + name);
        restart();
        has(run("join " + name, "cmd " + name + " dna progress"), "Total extractions: 3", "Unlocked: Zombie");
    }
}
