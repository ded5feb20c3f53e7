/*
 * Enumerates the mobs whose DNA the plugin handles, binding each Bukkit EntityType to a display
 * name, an ability name, two item materials and a config key. A static map built once from all
 * constants gives direct lookup from an EntityType, and both fromEntityType and isSupported use
 * it. fromName instead resolves the constant's own name after uppercasing it. Every lookup returns
 * null or false, rather than throwing, for anything not listed, so callers must check the result
 * before using it.
 */
package com.IXBETOR.DNASteal;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Enum representing all supported mob types whose DNA can be extracted.
 * Each entry maps a Minecraft EntityType to its DNA properties.
 */
public enum DNAType {

    /**
     * Arguments are, in order: entity type, display name, ability name, DNA material, icon
     * material and config key. Each constant's name matches its EntityType name, so a typed mob
     * name such as "zombie" resolves the same way through fromName or through EntityType.valueOf.
     * A DNA material is not unique across constants: GOLDEN_AXE appears for both IRON_GOLEM and
     * PIGLIN_BRUTE, and SLIME_BALL for both FROG and LLAMA, so a material alone cannot identify
     * one type.
     */
    ZOMBIE         (EntityType.ZOMBIE,         "Zombie",           "Hunger Strike",       Material.ROTTEN_FLESH,              Material.ZOMBIE_HEAD,                   "zombie"),
    ENDERMAN       (EntityType.ENDERMAN,       "Enderman",         "Short Teleport",      Material.ENDER_PEARL,               Material.ENDER_PEARL,                   "enderman"),
    CREEPER        (EntityType.CREEPER,        "Creeper",          "Controlled Explosion", Material.GUNPOWDER,                Material.CREEPER_HEAD,                  "creeper"),
    SPIDER         (EntityType.SPIDER,         "Spider",           "Wall Climb",          Material.SPIDER_EYE,                Material.SPIDER_EYE,                    "spider"),
    BLAZE          (EntityType.BLAZE,          "Blaze",            "Fire Resilience",     Material.BLAZE_POWDER,              Material.BLAZE_POWDER,                  "blaze"),
    GHAST          (EntityType.GHAST,          "Ghast",            "Fireball",            Material.GHAST_TEAR,                Material.GHAST_TEAR,                    "ghast"),
    STRAY          (EntityType.STRAY,          "Stray",            "Frost Shot",          Material.ARROW,                     Material.TIPPED_ARROW,                  "stray"),
    CAVE_SPIDER    (EntityType.CAVE_SPIDER,    "Cave Spider",      "Toxic Bite",          Material.FERMENTED_SPIDER_EYE,      Material.FERMENTED_SPIDER_EYE,          "cave-spider"),
    TURTLE         (EntityType.TURTLE,         "Turtle",           "Shell Defense",       Material.TURTLE_SCUTE,              Material.TURTLE_SCUTE,                  "turtle"),
    COW            (EntityType.COW,            "Cow",              "Rumination",          Material.LEATHER,                   Material.LEATHER,                       "cow"),
    IRON_GOLEM     (EntityType.IRON_GOLEM,     "Iron Golem",       "Iron Vitality",       Material.GOLDEN_AXE,                Material.IRON_BLOCK,                    "iron-golem"),
    PIGLIN_BRUTE   (EntityType.PIGLIN_BRUTE,   "Piglin Brute",     "Brute Authority",     Material.GOLDEN_AXE,                Material.GOLDEN_AXE,                    "piglin-brute"),
    PUFFERFISH     (EntityType.PUFFERFISH,     "Pufferfish",       "Spike Defense",       Material.PUFFERFISH,                Material.PUFFERFISH,                    "pufferfish"),
    DOLPHIN        (EntityType.DOLPHIN,        "Dolphin",          "Ocean Grace",         Material.HEART_OF_THE_SEA,          Material.HEART_OF_THE_SEA,              "dolphin"),
    FROG           (EntityType.FROG,           "Frog",             "Tongue Snatch",       Material.SLIME_BALL,                Material.SLIME_BALL,                    "frog"),
    STRIDER        (EntityType.STRIDER,        "Strider",          "Lava Walker",         Material.WARPED_FUNGUS,             Material.WARPED_FUNGUS_ON_A_STICK,      "strider"),
    RAVAGER        (EntityType.RAVAGER,        "Ravager",          "Ravager Charge",      Material.SADDLE,                    Material.RAVAGER_SPAWN_EGG,             "ravager"),
    BAT            (EntityType.BAT,            "Bat",              "Night Hunter",        Material.COAL,                      Material.BAT_SPAWN_EGG,                 "bat"),
    PHANTOM        (EntityType.PHANTOM,        "Phantom",          "Slow Falling",        Material.PHANTOM_MEMBRANE,          Material.PHANTOM_MEMBRANE,              "phantom"),
    SKELETON       (EntityType.SKELETON,       "Skeleton",         "Arrow Volley",        Material.BONE,                      Material.SKELETON_SKULL,                "skeleton"),
    HORSE          (EntityType.HORSE,          "Horse",            "Burst Speed",         Material.HAY_BLOCK,                 Material.SADDLE,                        "horse"),
    SLIME          (EntityType.SLIME,          "Slime",            "Slime Bounce",        Material.SLIME_BLOCK,               Material.SLIME_BLOCK,                   "slime"),
    WITCH          (EntityType.WITCH,          "Witch",            "Potion Throw",        Material.GLASS_BOTTLE,              Material.GLASS_BOTTLE,                  "witch"),
    MAGMA_CUBE     (EntityType.MAGMA_CUBE,     "Magma Cube",       "Lava Jump",           Material.MAGMA_CREAM,               Material.MAGMA_CREAM,                   "magma-cube"),
    PIGLIN         (EntityType.PIGLIN,         "Piglin",           "Gold Greed",          Material.GOLD_NUGGET,               Material.GOLD_INGOT,                    "piglin"),
    WITHER_SKELETON(EntityType.WITHER_SKELETON,"Wither Skeleton",  "Wither Strike",       Material.COAL_BLOCK,                Material.WITHER_SKELETON_SKULL,         "wither-skeleton"),
    BREEZE         (EntityType.BREEZE,         "Breeze",           "Wind Burst",          Material.WIND_CHARGE,               Material.WIND_CHARGE,                   "breeze"),
    CAMEL          (EntityType.CAMEL,          "Camel",            "Desert Leap",         Material.SAND,                      Material.CAMEL_SPAWN_EGG,               "camel"),
    VEX            (EntityType.VEX,            "Vex",              "Phase",               Material.PHANTOM_MEMBRANE,          Material.VEX_SPAWN_EGG,                 "vex"),
    CAT            (EntityType.CAT,            "Cat",              "Nine Lives",          Material.STRING,                    Material.CAT_SPAWN_EGG,                 "cat"),
    LLAMA          (EntityType.LLAMA,          "Llama",            "Spit Attack",         Material.SLIME_BALL,                Material.LLAMA_SPAWN_EGG,               "llama"),
    PILLAGER       (EntityType.PILLAGER,       "Pillager",         "Pillager's Mark",     Material.CROSSBOW,                  Material.PILLAGER_SPAWN_EGG,            "pillager"),
    EVOKER         (EntityType.EVOKER,         "Evoker",           "Totem Resonance",     Material.TOTEM_OF_UNDYING,          Material.TOTEM_OF_UNDYING,              "evoker"),
    BEE            (EntityType.BEE,            "Bee",              "Honey Shield",        Material.HONEYCOMB,                 Material.BEE_SPAWN_EGG,                 "bee");

    /**
     * Reverse index from EntityType to constant. It holds one entry per constant because no two
     * constants share an entity type, and nothing writes to it after the static block fills it.
     */
    private static final Map<EntityType, DNAType> BY_ENTITY = new HashMap<>();

    static {
        // Enum static initializers run after every constant has been constructed, so values() is
        // complete here. If two constants ever named the same EntityType, put would keep only the
        // later one.
        for (DNAType dna : values()) {
            BY_ENTITY.put(dna.entityType, dna);
        }
    }

    private final EntityType entityType;
    private final String displayName;
    private final String abilityName;
    /**
     * The two materials differ for some mobs and match for others. For example, ZOMBIE pairs
     * ROTTEN_FLESH with ZOMBIE_HEAD, while ENDERMAN uses ENDER_PEARL for both.
     */
    private final Material dnaMaterial;
    private final Material iconMaterial;
    /**
     * The config key is the constant name in lowercase with underscores turned into hyphens, so
     * IRON_GOLEM has "iron-golem". Passing a config key to fromName therefore returns null.
     */
    private final String configKey;

    DNAType(EntityType entityType, String displayName, String abilityName,
            Material dnaMaterial, Material iconMaterial, String configKey) {
        this.entityType = entityType;
        this.displayName = displayName;
        this.abilityName = abilityName;
        this.dnaMaterial = dnaMaterial;
        this.iconMaterial = iconMaterial;
        this.configKey = configKey;
    }

    public EntityType getEntityType() { return entityType; }
    public String getDisplayName()    { return displayName; }
    public String getAbilityName()    { return abilityName; }
    public Material getDnaMaterial()  { return dnaMaterial; }
    public Material getIconMaterial() { return iconMaterial; }
    public String getConfigKey()      { return configKey; }

    /**
     * Lookup a DNAType by its EntityType.
     *
     * @param type the Bukkit EntityType
     * @return the corresponding DNAType, or null if unsupported
     */
    public static DNAType fromEntityType(EntityType type) {
        // HashMap.get returns null both for an unsupported type and for a null argument, which is
        // why the progress display falls back to the raw entity name.
        return BY_ENTITY.get(type);
    }

    /**
     * Lookup a DNAType by enum name (case-insensitive).
     *
     * @param name the enum constant name
     * @return the DNAType, or null if not found
     */
    public static DNAType fromName(String name) {
        // Calling toUpperCase on null would throw NullPointerException, which the catch below does
        // not handle, so null is rejected first.
        if (name == null) return null;
        try {
            // Uppercasing makes "Cave_Spider" resolve to CAVE_SPIDER. valueOf throws
            // IllegalArgumentException for any other spelling, such as "cave-spider", and that is
            // turned into null so callers can test the result instead of catching.
            return DNAType.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Check if an EntityType is a supported DNA mob.
     *
     * @param type the Bukkit EntityType
     * @return true if supported
     */
    public static boolean isSupported(EntityType type) {
        // Reads the same map as fromEntityType, so this is true exactly when fromEntityType would
        // return a non-null value. A null argument yields false.
        return BY_ENTITY.containsKey(type);
    }

    /**
     * Get the total number of supported DNA types.
     *
     * @return the number of DNA types
     */
    public static int count() {
        // values() returns a fresh copy of the constants array on each call, so every call
        // allocates. With the constants listed above the result is 34.
        return values().length;
    }
}
