package com.IXBETOR.DNASteal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest extends ServerTest {

    /** MySQL rows outlive a run, so each test takes a player nobody has used yet. */
    private final String name = "P" + Long.toString(System.nanoTime() % 1_000_000_000_000L, 36);

    private void useStorage(String type) throws IOException {
        start();
        config("storage.type", type);
        config("storage.mysql.username", "dnasteal");
        config("storage.mysql.password", "dnasteal");
        config("extraction.success-chance", 100);
        has(restart(), "Using " + (type.equals("YAML") ? "YAML" : type.equals("SQLITE") ? "SQLite" : "MySQL") + " storage backend.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE", "MYSQL"})
    void progressSurvivesQuitAndRestart(String type) throws IOException {
        useStorage(type);
        String p = name;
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
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (type.equals("YAML")) {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("active-ability", "WARDEN");
            yaml.set("unlocked-abilities", List.of("ZOMBIE", "WARDEN", "NOT_A_MOB"));
            yaml.set("extraction-count", 3);
            yaml.save(new File(dir, "plugins/DNASteal/playerdata/" + uuid + ".yml"));
        } else {
            String url = type.equals("SQLITE") ? "jdbc:sqlite:" + new File(dir, "plugins/DNASteal/dnasteal.db")
                    : "jdbc:mysql://localhost:3306/dnasteal?user=dnasteal&password=dnasteal";
            try (Connection conn = DriverManager.getConnection(url);
                 PreparedStatement stmt = conn.prepareStatement("REPLACE INTO player_data VALUES (?, ?, ?, ?)")) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, "ZOMBIE,WARDEN,NOT_A_MOB");
                stmt.setString(3, "WARDEN");
                stmt.setInt(4, 3);
                stmt.executeUpdate();
            }
        }
        has(run("join " + name, "cmd " + name + " dna progress"), "Total extractions: 3",
                "Unlocked abilities: 1/34", "Unlocked: Zombie", "Active ability: none");
        String fresh = name + "x";
        has(run("join " + fresh, "cmd " + fresh + " dna progress"), "Total extractions: 0", "Unlocked: none", "Active ability: none");
    }
}
