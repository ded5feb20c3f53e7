/*
 * Dispatches the /dna subcommands and supplies their tab completions. onCommand accepts only
 * players and lowercases the first argument, defaulting to list. Player subcommands go straight to
 * the GUI or to message output, while admin subcommands must first pass checkAdmin. Handlers
 * change state only through the injected data manager, item manager and ability listener. They
 * report each outcome through config message keys with placeholder/value pairs. onTabComplete
 * builds candidates from the argument position and filters them by the typed prefix.
 */
package com.IXBETOR.DNASteal.commands;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;
import com.IXBETOR.DNASteal.gui.GUIManager;
import com.IXBETOR.DNASteal.items.ItemManager;
import com.IXBETOR.DNASteal.listeners.AbilityListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Handles all /dna subcommands with tab completion support.
 */
public class DNACommand implements CommandExecutor, TabCompleter {

    private final Main plugin;
    private final ConfigManager cfg;
    private final GUIManager guiManager;
    private final PlayerDataManager dataManager;
    private final ItemManager itemManager;
    private final AbilityListener abilityListener;

    // All mob names for tab completion
    private static final List<String> DNA_NAMES = Arrays.stream(DNAType.values())
            .map(d -> d.getEntityType().name())
            .collect(Collectors.toList());

    public DNACommand(Main plugin, ConfigManager cfg, GUIManager guiManager,
                      PlayerDataManager dataManager, ItemManager itemManager,
                      AbilityListener abilityListener) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.guiManager = guiManager;
        this.dataManager = dataManager;
        this.itemManager = itemManager;
        this.abilityListener = abilityListener;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get a message and nothing else. True is returned so that
        // Bukkit does not print the usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.message("command.only-players"));
            return true;
        }

        // With no arguments the subcommand defaults to list. Lowercasing makes "/dna HELP" behave
        // like "/dna help".
        String sub = args.length > 0 ? args[0].toLowerCase() : "list";

        switch (sub) {
            // === Player commands ===
            case "list" -> guiManager.openMainMenu(player);
            case "help" -> sendHelp(player);
            case "progress" -> handleProgress(player);

            // === Admin commands ===
            case "debug" -> {
                // Each admin branch checks permission first and returns before its handler runs.
                // The result is true either way, so a denied command shows only the no-permission
                // message.
                if (!checkAdmin(player)) return true;
                handleDebug(player);
            }
            case "remove" -> {
                if (!checkAdmin(player)) return true;
                handleRemove(player, args);
            }
            case "give" -> {
                if (!checkAdmin(player)) return true;
                handleGive(player, args);
            }
            case "reload" -> {
                if (!checkAdmin(player)) return true;
                handleReload(player);
            }
            case "cooldown" -> {
                if (!checkAdmin(player)) return true;
                handleCooldownRemove(player, args);
            }
            default -> player.sendMessage(cfg.message("command.unknown-subcommand"));
        }

        return true;
    }

    /**
     * Check if a player has admin permission.
     *
     * @param player the player to check
     * @return true if they have permission
     */
    private boolean checkAdmin(Player player) {
        // Sends the denial message itself, so callers only need to stop when this returns false.
        if (!player.hasPermission(cfg.getAdminPermission())) {
            player.sendMessage(cfg.message("command.no-permission"));
            return false;
        }
        return true;
    }

    /**
     * Send the help message to a player.
     *
     * @param player the player
     */
    private void sendHelp(Player player) {
        player.sendMessage(cfg.messageNoPrefix("help.header"));
        player.sendMessage(cfg.messageNoPrefix("help.list"));
        player.sendMessage(cfg.messageNoPrefix("help.progress"));
        player.sendMessage(cfg.messageNoPrefix("help.help-cmd"));

        // Admin lines are shown only to holders of the same permission that checkAdmin tests, so
        // the help matches what the player can run.
        if (player.hasPermission(cfg.getAdminPermission())) {
            player.sendMessage(cfg.messageNoPrefix("help.admin-header"));
            player.sendMessage(cfg.messageNoPrefix("help.debug"));
            player.sendMessage(cfg.messageNoPrefix("help.remove"));
            player.sendMessage(cfg.messageNoPrefix("help.give"));
            player.sendMessage(cfg.messageNoPrefix("help.reload"));
            player.sendMessage(cfg.messageNoPrefix("help.cooldown"));
        }

        player.sendMessage(cfg.messageNoPrefix("help.footer"));
    }

    /**
     * Handle /dna progress - show player's extraction progress.
     *
     * @param player the player
     */
    private void handleProgress(Player player) {
        UUID uuid = player.getUniqueId();
        // All three values are read before any message is sent. The unlocked set must not be null,
        // since size() and isEmpty() are called on it.
        int totalExtracted = dataManager.getExtractionCount(uuid);
        Set<EntityType> unlocked = dataManager.getUnlockedAbilities(uuid);
        EntityType active = dataManager.getActiveAbility(uuid);

        player.sendMessage(cfg.messageNoPrefix("progress.header"));
        player.sendMessage(cfg.messageNoPrefix("progress.total-extractions",
                "{count}", String.valueOf(totalExtracted)));
        // Counts unlocked entries against every DNA type. For example, 3 unlocked types give
        // {count}=3 and {total}=34.
        player.sendMessage(cfg.messageNoPrefix("progress.unlocked-count",
                "{count}", String.valueOf(unlocked.size()),
                "{total}", String.valueOf(DNAType.count())));

        if (!unlocked.isEmpty()) {
            // Maps each unlocked type to its display name, falling back to the raw enum name for a
            // type DNAType does not list, and joins the results with commas. For example, SPIDER
            // and COW become "Spider, Cow", in the set's iteration order.
            String list = unlocked.stream()
                    .map(t -> {
                        DNAType d = DNAType.fromEntityType(t);
                        return d != null ? d.getDisplayName() : t.name();
                    })
                    .collect(Collectors.joining(", "));
            player.sendMessage(cfg.messageNoPrefix("progress.unlocked-list", "{list}", list));
        } else {
            player.sendMessage(cfg.messageNoPrefix("progress.unlocked-none"));
        }

        if (active != null) {
            DNAType d = DNAType.fromEntityType(active);
            String name = d != null ? d.getDisplayName() : active.name();
            player.sendMessage(cfg.messageNoPrefix("progress.active-ability", "{ability}", name));
        } else {
            player.sendMessage(cfg.messageNoPrefix("progress.active-none"));
        }
    }

    /**
     * Handle /dna debug - show raw data for the player.
     *
     * @param player the player
     */
    private void handleDebug(Player player) {
        UUID uuid = player.getUniqueId();
        EntityType active = dataManager.getActiveAbility(uuid);
        Set<EntityType> unlocked = dataManager.getUnlockedAbilities(uuid);
        int count = dataManager.getExtractionCount(uuid);

        player.sendMessage(cfg.messageNoPrefix("debug.header"));
        player.sendMessage(cfg.messageNoPrefix("debug.player", "{player}", player.getName()));
        player.sendMessage(cfg.messageNoPrefix("debug.uuid", "{uuid}", uuid.toString()));
        // Prints raw values rather than display names: the enum name of the active ability or
        // "NONE", and the set's own toString, such as "[ZOMBIE, BAT]".
        player.sendMessage(cfg.messageNoPrefix("debug.active", "{ability}", active != null ? active.name() : "NONE"));
        player.sendMessage(cfg.messageNoPrefix("debug.unlocked", "{list}", unlocked.toString()));
        player.sendMessage(cfg.messageNoPrefix("debug.extraction-count", "{count}", String.valueOf(count)));
    }

    /**
     * Handle /dna remove <player> - remove a player's active DNA ability.
     *
     * @param player the admin
     * @param args   the command arguments
     */
    private void handleRemove(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(cfg.message("command.remove.usage"));
            return;
        }

        // Bukkit.getPlayer only resolves online players, so an offline target leads to the
        // not-online message, which echoes the name as typed.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(cfg.message("command.player-not-online",
                    "{player}", args[1]));
            return;
        }

        // Runs whether or not the target has an active ability, and the success and notify
        // messages are sent in both cases.
        abilityListener.deactivateDNA(target);
        player.sendMessage(cfg.message("command.remove.success",
                "{player}", target.getName()));
        target.sendMessage(cfg.message("command.remove.notify"));
    }

    /**
     * Handle /dna give <player> <mob|extractor> - give a DNA item or extractor.
     *
     * @param player the admin
     * @param args   the command arguments
     */
    private void handleGive(Player player, String[] args) {
        // Needs both a target in args[1] and an item type in args[2]. Anything shorter gets the
        // usage message.
        if (args.length < 3) {
            player.sendMessage(cfg.message("command.give.usage"));
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(cfg.message("command.player-not-online",
                    "{player}", args[1]));
            return;
        }

        String itemType = args[2];

        // The literal "extractor" is checked, in any letter case, before any mob lookup.
        if (itemType.equalsIgnoreCase("extractor")) {
            target.getInventory().addItem(itemManager.getDNAExtractor());
            player.sendMessage(cfg.message("command.give.extractor-success",
                    "{player}", target.getName()));
            target.sendMessage(cfg.message("command.give.extractor-notify"));
        } else {
            // Try to resolve as DNAType or EntityType name
            String typeStr = itemType.toUpperCase();
            // Resolution tries the DNAType constant name first, then an EntityType name mapped
            // through fromEntityType. For example, "pig" becomes "PIG" and fromName returns null;
            // EntityType.PIG exists but is not listed in DNAType, so dna stays null. A word like
            // "bogus" fails valueOf and ends the same way.
            DNAType dna = DNAType.fromName(typeStr);

            if (dna == null) {
                // Try as entity type name
                try {
                    EntityType et = EntityType.valueOf(typeStr);
                    dna = DNAType.fromEntityType(et);
                } catch (IllegalArgumentException ignored) {
                    // not a valid entity type either
                }
            }

            if (dna == null) {
                player.sendMessage(cfg.message("command.give.invalid-type",
                        "{type}", typeStr));
                return;
            }

            // The item is built from the resolved type's entity, so either lookup path gives the
            // same item for the same mob.
            target.getInventory().addItem(itemManager.getMobDNAItem(dna.getEntityType()));
            player.sendMessage(cfg.message("command.give.dna-success",
                    "{mob}", dna.getDisplayName(),
                    "{player}", target.getName()));
            target.sendMessage(cfg.message("command.give.dna-notify",
                    "{mob}", dna.getDisplayName()));
        }
    }

    /**
     * Handle /dna reload - reload all config files.
     *
     * @param player the admin
     */
    private void handleReload(Player player) {
        // Only configuration is reloaded. The storage backend chosen at enable and the components
        // built then stay as they are.
        cfg.loadAll();
        player.sendMessage(cfg.message("command.reload.success"));
    }

    /**
     * Handle /dna cooldown remove <player> - clear a player's cooldowns.
     *
     * @param player the admin
     * @param args   the command arguments
     */
    private void handleCooldownRemove(Player player, String[] args) {
        // Expects "/dna cooldown remove <player>": args[1] must be the word remove, in any case,
        // and the target name is args[2]. "/dna cooldown someone" therefore prints the usage
        // message.
        if (args.length < 3 || !args[1].equalsIgnoreCase("remove")) {
            player.sendMessage(cfg.message("command.cooldown.usage"));
            return;
        }

        Player target = Bukkit.getPlayer(args[2]);
        if (target == null) {
            player.sendMessage(cfg.message("command.player-not-online",
                    "{player}", args[2]));
            return;
        }

        // Only an online target can be reached, and the clearing is delegated entirely to the
        // ability listener.
        abilityListener.clearCooldowns(target);
        player.sendMessage(cfg.message("command.cooldown.success",
                "{player}", target.getName()));
        target.sendMessage(cfg.message("command.cooldown.notify"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();

        // Bukkit passes the word being typed as the last element, so args.length is the position
        // being completed. Position 1 is the subcommand, and what positions 2 and 3 offer depends
        // on it.
        if (args.length == 1) {
            options.addAll(List.of("list", "help", "progress", "debug", "remove",
                    "give", "reload", "cooldown"));
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("give"))) {
            // Both remove and give take a player name as their second argument, so online player
            // names are offered.
            Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            options.add("extractor");
            // The third argument of give offers the extractor plus the entity type name of every
            // mob.
            options.addAll(DNA_NAMES);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("cooldown")) {
            options.add("remove");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("cooldown")) {
            Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        }

        // Filter by what the user has typed so far
        String input = args[args.length - 1].toLowerCase();
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(input))
                .collect(Collectors.toList());
    }
}
