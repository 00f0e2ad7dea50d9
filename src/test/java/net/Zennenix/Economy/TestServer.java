/*
 * Test helper: one stand-in server per test run, with the mod loaded by the stand-in loader the way
 * the host loads it. The config file is written before the first load with a few edited values, so
 * the config is applied as on a real start. Tests drive it with console lines and read back what
 * the lines printed.
 */
package net.Zennenix.Economy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.Zennenix.Economy.data.EconomySavedData;
import net.minecraft.server.MinecraftServer;
import standin.Console;
import standin.ModLoader;

public final class TestServer {
    public static final Path DIR = Path.of("target", "test-server");
    /** Edited values; every other key keeps its default. */
    static final String CONFIG = """
            [general]
            claimIntervalMinutes = 1
            claimAmount = 7
            dailyClaimLimit = 2
            [pay]
            payTaxPercent = 10.0
            [market]
            listingDurationMinutes = 60
            [food_bazar]
            food_bazar_mode = "EASY"
            """;

    private static MinecraftServer server;
    private static Console console;

    private TestServer() {
    }

    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
                if (Files.exists(DIR)) {
                    try (Stream<Path> files = Files.walk(DIR)) {
                        files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                    }
                }
                Files.createDirectories(DIR.resolve("config"));
                Files.writeString(DIR.resolve("config/economy-common.toml"), CONFIG);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLoader.load(DIR);
            boot();
        }
        return server;
    }

    private static void boot() {
        server = new MinecraftServer(DIR);
        server.start();
        console = new Console(server);
    }

    /** Stops and saves the server, then starts a new one in the same folder. */
    public static synchronized void restart() {
        server().stop();
        boot();
    }

    /** The offline-mode UUID the stand-in gives a player of that name. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player's balance as stored in the saved data. */
    public static long balance(String name) {
        return EconomySavedData.get(server().overworld()).getData(uuid(name)).getBalance();
    }

    /** Runs console lines and returns the lines they printed. */
    public static synchronized List<String> run(String... lines) {
        List<String> output = server().getOutput();
        int from = output.size();
        for (String line : lines) {
            console.run(line);
        }
        return List.copyOf(output.subList(from, output.size()));
    }
}
