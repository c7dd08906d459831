package com.valberex.hermes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import standin.AtlasStandIn;
import standin.StandInServer;

/** Runs the stand-in server with the plug-in from target/classes in target/server (pom.xml), and reads its output. */
final class TestServer {
    static final Path CONFIG = Path.of("plugins/Hermes/config.yml");
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private TestServer() {
    }

    /** Starts an Atlas stand-in on a free port and answers its address. */
    static String atlas(long keyLifetimeMillis) throws IOException {
        return "http://127.0.0.1:" + new AtlasStandIn(0, keyLifetimeMillis).getPort();
    }

    static void writeConfig(String apiAddress, String gameCode) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "api-address: '" + apiAddress + "'\naccessKey: ''\ngame:\n  name: Test\n  code: '" + gameCode
                + "'\nshow-unit: true\nunit: '&6G'\nnotice: '%changeAmount%/%balance%'\nnew-player-balance: 100\n");
    }

    /** A fresh server, as after a restart, so the plug-in's static state is cleared first. */
    static StandInServer start() {
        Entry.customGame = null;
        Entry.atlasAPI = null;
        OUT.reset();
        StandInServer server = new StandInServer();
        server.start(List.of(new File("../classes")));
        return server;
    }

    static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    static void assertOutput(String text) {
        assertTrue(output().contains(text), () -> "no \"" + text + "\" in:\n" + output());
    }

    static void awaitOutput(String text) throws InterruptedException {
        await(() -> output().contains(text));
        assertOutput(text);
    }

    /** Waits up to ten seconds for work off the main thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    /** The player joins, and the listener has loaded the balance. */
    static void join(StandInServer server, String player) throws InterruptedException {
        server.console("join " + player);
        await(() -> Entry.getPlayerBalance().containsKey(uuid(player)));
    }

    static String uuid(String player) {
        return Bukkit.getOfflinePlayer(player).getUniqueId().toString();
    }

    /** The balance that the account service holds. */
    static String balance(String player) {
        return Entry.getAtlasAPI().getBalance(uuid(player)).getBalance().toString();
    }

    static String cached(String player) {
        return Entry.getPlayerBalance().get(uuid(player)).getBalance().toString();
    }
}
