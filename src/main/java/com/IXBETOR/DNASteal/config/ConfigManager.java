/*
 * Reads the main plugin config plus two extra YAML files from the plugin data folder, and answers
 * typed lookups from them, each with a fallback value written into the code. The constructor calls
 * loadAll before any getter can run, because the three configuration fields stay null until it
 * does; calling loadAll again replaces all three, so later lookups see edited files. Chat text
 * comes from the messages file, goes through pairwise placeholder substitution and is then
 * colour-translated, with or without the prefix. Ability names and lore come from the abilities
 * file, keyed by the DNAType constant name, and every other value comes from the main config.
 */
package com.IXBETOR.DNASteal.config;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads & caches config.yml, messages.yml and abilities.yml.
 */
public class ConfigManager {

    private final Main plugin;
    /**
     * Replaced by a new object on each loadAll, so a reference handed out earlier by raw() may
     * still hold the earlier contents.
     */
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration abilities;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
        loadAll();
    }

    public void loadAll() {
        // saveDefaultConfig only writes the bundled config.yml when it is missing, and
        // reloadConfig then rereads it from disk, so edits made since startup are picked up before
        // getConfig is cached.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        this.messages = loadYaml("messages.yml");
        this.abilities = loadYaml("abilities.yml");
    }

    private FileConfiguration loadYaml(String filename) {
        File file = new File(plugin.getDataFolder(), filename);
        // The false flag means an existing file is never overwritten; the bundled copy is only
        // written when the file is missing.
        if (!file.exists()) plugin.saveResource(filename, false);

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        // Register defaults from jar
        InputStream defaultStream = plugin.getResource(filename);
        // Attaching the bundled copy as defaults lets keys missing from the file on disk be
        // resolved through the defaults lookup; when the jar has no such resource, the file is
        // used alone.
        if (defaultStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8)
            );
            yaml.setDefaults(defaults);
        }
        return yaml;
    }

    // Colors & prefixes

    /** Translate & codes to § codes. */
    public static String colorize(String text) {
        // Null and empty input both give an empty string, so callers never get null back.
        if (text == null || text.isEmpty()) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String prefix() {
        // The prefix is reread and colour-translated on every call, so changes take effect after
        // the next loadAll without any other cache to clear.
        return colorize(config.getString("prefix", "&8[&bDNASteal&8] &r"));
    }

    public String message(String path, String... replacements) {
        // A missing key gives a visible red placeholder that names the path, instead of null.
        String raw = messages.getString(path, "&cMissing message: " + path);
        // Replacements come as key/value pairs. With ("%n%", "3", "%m%", "5") the loop runs at i =
        // 0 and i = 2. A trailing unpaired argument is ignored, because i + 1 must be below the
        // length, so a length of 3 runs only at i = 0. The pairs are applied in order, so text
        // inserted by one pair can be matched by a later pair.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        // Colour codes are translated after substitution, so & codes inside the substituted values
        // are translated too.
        return prefix() + colorize(raw);
    }

    /**
     * Same lookup and substitution as message, but without the prefix, for text that is shown
     * where the prefix is not wanted.
     */
    public String messageNoPrefix(String path, String... replacements) {
        String raw = messages.getString(path, "&cMissing message: " + path);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        return colorize(raw);
    }

    // Storage

    public String getStorageType() { return config.getString("storage.type", "YAML").toUpperCase(); }
    public String getMysqlHost() { return config.getString("storage.mysql.host", "localhost"); }
    public int getMysqlPort() { return config.getInt("storage.mysql.port", 3306); }
    public String getMysqlDatabase() { return config.getString("storage.mysql.database", "dnasteal"); }
    public String getMysqlUsername() { return config.getString("storage.mysql.username", "root"); }
    public String getMysqlPassword() { return config.getString("storage.mysql.password", ""); }
    public int getMysqlPoolSize() { return config.getInt("storage.mysql.pool-size", 5); }

    // Extraction

    public int getExtractionChance() { return config.getInt("extraction.success-chance", 70); }
    public int getExtractorDurability() { return config.getInt("extraction.extractor-durability", 5); }

    // Cooldowns (seconds → millis)

    public long getCooldownMs(String key) {
        // The config holds seconds and the result is in milliseconds. A value of 3 gives 3000, and
        // a missing key gives 5 × 1000 = 5000.
        return config.getLong("abilities.cooldowns." + key, 5L) * 1000L;
    }

    // Generic value accessors used by several abilities

    public double getRavagerDamage() {
        return config.getDouble("abilities.damage.ravager-charge", 6.0);
    }

    public double getMagmaCubeDamage() {
        return config.getDouble("abilities.damage.magma-cube-land", 5.0);
    }

    public int   getZombieHungerAmplifier() { return config.getInt("abilities.damage.zombie-hunger-amplifier", 49); }
    public int   getZombieHungerChance()    { return config.getInt("abilities.damage.zombie-hunger-chance", 25); }

    // Durations / radius / other ability values

    public int getDuration(String key) {
        // Any key that is not present falls back to the same value, 200.
        return config.getInt("abilities.durations." + key, 200);
    }

    public double getRadius(String key) {
        return config.getDouble("abilities.radius." + key, 3.0);
    }

    public int getStriderLavaRadius() {
        return config.getInt("abilities.strider.lava-to-magma-radius", 1);
    }

    public long getStriderLavaDurationMs() {
        // This value is read as milliseconds already, unlike getCooldownMs, which converts from
        // seconds.
        return config.getLong("abilities.strider.lava-to-magma-duration-ms", 5000L);
    }

    public int getPiglinGoldIngotChance() {
        return config.getInt("abilities.piglin.gold-ingot-chance", 20);
    }

    public int getPiglinGoldNuggetChance() {
        return config.getInt("abilities.piglin.gold-nugget-chance", 30);
    }

    public int getPiglinGoldIngotMin() {
        return config.getInt("abilities.piglin.gold-ingot-min", 1);
    }

    public int getPiglinGoldIngotMax() {
        return config.getInt("abilities.piglin.gold-ingot-max", 3);
    }

    public int getPiglinGoldNuggetMin() {
        return config.getInt("abilities.piglin.gold-nugget-min", 1);
    }

    public int getPiglinGoldNuggetMax() {
        return config.getInt("abilities.piglin.gold-nugget-max", 9);
    }

    public double getLlamaSpitDamage() {
        return config.getDouble("abilities.damage.llama-spit", 4.0);
    }

    public int getCatNineLivesChance() {
        return config.getInt("abilities.values.cat-nine-lives-chance", 20);
    }

    public double getPillagerDamageBoost() {
        return config.getDouble("abilities.values.pillager-mark-damage-boost", 1.15);
    }

    public double getEvokerTriggerHealth() {
        return config.getDouble("abilities.values.evoker-trigger-health", 6.0);
    }

    public double getCamelMaxHeight() {
        return config.getDouble("abilities.values.camel-leap-max-height", 12.0);
    }

    // GUI titles

    public String guiTitle(String key) {
        // Every key that is not present gets the same default title.
        return colorize(config.getString("gui." + key, "&b&lDNA Steal"));
    }

    // Permissions

    public String getAdminPermission() { return config.getString("permissions.admin", "dnasteal.admin"); }
    public String getUsePermission()   { return config.getString("permissions.use",   "dnasteal.use"); }

    // Recipe

    public List<String> getRecipeShape() {
        List<String> shape = config.getStringList("recipe.shape");
        // A missing key reads as an empty list, so it falls back to the built-in shape, as does
        // any list whose length is not exactly three rows. Row widths are not checked.
        if (shape.size() != 3) return List.of(" G ", " I ", " O ");
        return shape;
    }

    public String getRecipeIngredient(String key) {
        // There is no fallback here, so the result is null when the key is absent.
        return config.getString("recipe.ingredients." + key);
    }

    public ConfigurationSection getRecipeIngredients() {
        // Returns null when the section does not exist.
        return config.getConfigurationSection("recipe.ingredients");
    }

    // Ability metadata (from abilities.yml)

    public String getAbilityName(DNAType type) {
        // The path uses the enum constant name, as in abilities.<NAME>.name, and falls back to the
        // name the type itself supplies.
        return abilities.getString("abilities." + type.name() + ".name", type.getAbilityName());
    }

    public List<String> getAbilityLore(DNAType type) {
        // Each line is colour-translated into a new list. A missing or empty list yields one
        // placeholder line, so the returned lore is never empty.
        List<String> raw = abilities.getStringList("abilities." + type.name() + ".lore");
        List<String> lore = new ArrayList<>();
        for (String line : raw) lore.add(colorize(line));
        if (lore.isEmpty()) lore.add(colorize("&7No ability info."));
        return lore;
    }

    /**
     * Only the main config is exposed here; the messages and abilities files are reachable only
     * through the methods above.
     */
    public FileConfiguration raw() { return config; }
}
