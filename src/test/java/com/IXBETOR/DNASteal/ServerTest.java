package com.IXBETOR.DNASteal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs the plug-in from target/classes on the stand-in server, through the console's actions.
 */
abstract class ServerTest {

    /**
     * JUnit gives each test a fresh directory, so no config or player data carries over.
     */
    @TempDir
    File dir;
    Console console;

    /** Starts the server with the plug-in and returns what it printed meanwhile. */
    String start() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        console = new Console(dir, new File("target/classes"), new PrintStream(out, true));
        return out.toString();
    }

    /** Runs the actions in order and returns all they printed. */
    String run(String... actions) {
        StringBuilder out = new StringBuilder();
        // A newline after each action keeps the output of one from running into the next.
        for (String action : actions) out.append(console.run(action)).append('\n');
        return out.toString();
    }

    String restart() {
        console.run("stop");
        // Returns only what the new start printed, not the output of the stop.
        return start();
    }

    /** Sets a config.yml value on disk; takes effect on /dna reload or a restart. */
    void config(String path, Object value) throws IOException {
        File file = new File(dir, "plugins/DNASteal/config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(path, value);
        yaml.save(file);
    }

    int spawn(String type, int x, int z) {
        Matcher m = Pattern.compile("id (\\d+)").matcher(console.run("spawn " + type + " " + x + " 64 " + z));
        // Fails the test if the spawn output carries no entity id.
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Gives Steve (an op) the mob's DNA and consumes it, which makes it the active ability. */
    void activate(String mob) {
        // Holds slot 0, so the given DNA must land there; Steve's inventory should be empty
        // before.
        run("cmd Steve dna give Steve " + mob, "hold Steve 0", "use Steve right");
    }

    static int count(String out, String part) {
        // The -1 limit keeps trailing empty strings, so a part at the very end still counts:
        // splitting "a,b," on "," gives 3 pieces, count 2.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String part : parts) assertTrue(!out.contains(part), () -> "\"" + part + "\" in:\n" + out);
    }

    @AfterEach
    void stop() {
        // The console is null when start() itself failed.
        if (console != null) console.run("stop");
    }
}
