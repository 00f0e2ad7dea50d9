package net.Zennenix.Economy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.event.EconomyTransactionEvent;
import net.Zennenix.Economy.event.EconomyTransactionEvent.Type;
import net.Zennenix.Economy.service.EconomyService;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

/** Jobs 1-4, 11, 13, 14, 23, 24 of JOBS.md, driven through the stand-in server. */
class MoneyJobsTest {

    /** Runs lines and keeps only those printed for the given player prefixes or the console. */
    static List<String> run(String... lines) {
        return TestServer.run(lines).stream().filter(l -> l.startsWith("[Ann") || l.startsWith("[Server]")).toList();
    }

    @Test
    void oldNetherBalancesMoveToOverworldOnStart() {
        var server = TestServer.server();
        EconomySavedData.get(server.overworld()).getData(TestServer.uuid("AnnM")).setBalance(5);
        EconomySavedData.get(server.overworld()).setDirty();
        var nether = server.getLevel(Level.NETHER).getDataStorage().computeIfAbsent(EconomySavedData.FACTORY, "economy_data");
        nether.getData(TestServer.uuid("AnnM")).setBalance(40);
        nether.setDirty();
        TestServer.restart();
        assertEquals(45, TestServer.balance("AnnM"));
        assertEquals(0, TestServer.server().getLevel(Level.NETHER).getDataStorage()
                .get(EconomySavedData.FACTORY, "economy_data").getPlayerCount());
    }

    @Test
    void activityRewardTwiceADayWithOneLimitNotice() {
        try {
            assertEquals(List.of(), run("join AnnR", "tick 1199"));
            assertEquals(List.of("[AnnR|bar] +7$ for playing on the server!"), run("tick"));
            assertEquals(List.of("[AnnR|bar] +7$ for playing on the server!",
                    "[AnnR|bar] You have reached today's reward limit (2 claims). Come back tomorrow!"), run("tick 1200"));
            assertEquals(List.of(), run("tick 2400"));
            assertEquals(14, TestServer.balance("AnnR"));
        } finally {
            run("leave AnnR");
        }
    }

    @Test
    void balanceForPlayerAndRefusedForConsole() {
        try {
            assertEquals(List.of("[AnnB] Your balance: $12"), run("join AnnB", "/shopadmin money give AnnB 12", "AnnB /balance").subList(2, 3));
            assertEquals(List.of("[Server] Only players can use this command."), run("/balance"));
        } finally {
            run("leave AnnB");
        }
    }

    @Test
    void payTaxesTheReceivedAmountAndRefusesSelfAndShortFunds() {
        try {
            run("join AnnP", "join AnnQ", "/shopadmin money give AnnP 100");
            assertEquals(List.of("[AnnP] You sent 50$ to AnnQ (tax: 5$).", "[AnnQ] You received 45$ from AnnP (tax: 5$)."),
                    run("AnnP /pay AnnQ 50"));
            assertEquals(List.of("[AnnP] You cannot pay yourself.", "[AnnP] You don't have enough money."),
                    run("AnnP /pay AnnP 10", "AnnP /pay AnnQ 51"));
            assertEquals(50, TestServer.balance("AnnP"));
            assertEquals(45, TestServer.balance("AnnQ"));
        } finally {
            run("leave AnnP", "leave AnnQ");
        }
    }

    @Test
    void adminMoneyGiveRemoveSet() {
        try {
            assertEquals(List.of("[AnnA] An admin gave you 100$.", "[Server] Gave 100$ to AnnA.",
                    "[AnnA] An admin removed 30$ from your balance.", "[Server] Removed 30$ from AnnA.",
                    "[Server] That player only has 70$.",
                    "[AnnA] An admin set your balance to 5$.", "[Server] Set the balance of AnnA to 5$ (was 70$)."),
                    run("join AnnA", "/shopadmin money give AnnA 100", "/shopadmin money remove AnnA 30",
                            "/shopadmin money remove AnnA 71", "/shopadmin money set AnnA 5"));
            assertEquals(5, TestServer.balance("AnnA"));
        } finally {
            run("leave AnnA");
        }
    }

    @Test
    void adminStatsReportShopsAccountsAndMoney() {
        try {
            run("join AnnS", "/shopadmin money give AnnS 250");
            var server = TestServer.server();
            var eco = EconomySavedData.get(server.overworld());
            assertTrue(eco.getTotalMoney() >= 250);
            assertEquals(List.of("[Server] === Economy Statistics ===",
                    "[Server] Total shops: " + ShopData.get(server.overworld()).getShopCount(),
                    "[Server] Player accounts: " + eco.getPlayerCount(),
                    "[Server] Total money in circulation: " + eco.getTotalMoney() + "$"), run("/shopadmin stats"));
        } finally {
            run("leave AnnS");
        }
    }

    @Test
    void backupExportThenImport() throws Exception {
        Path file = TestServer.DIR.resolve("world/economy-backup.json");
        try {
            Files.deleteIfExists(file);
            assertEquals(List.of("[Server] No economy-backup.json was found in the world folder."), run("/shopadmin backup import"));
            run("join AnnK", "/shopadmin money set AnnK 300");
            int accounts = EconomySavedData.get(TestServer.server().overworld()).getPlayerCount();
            assertEquals(List.of("[Server] Economy data exported to " + file.toAbsolutePath()), run("/shopadmin backup export"));
            assertTrue(Files.readString(file).contains("{\"uuid\":\"" + TestServer.uuid("AnnK") + "\",\"balance\":300}"));
            run("/shopadmin money set AnnK 0");
            assertEquals(List.of("[Server] Restored " + accounts + " balances from the backup."), run("/shopadmin backup import"));
            assertEquals(300, TestServer.balance("AnnK"));
        } finally {
            run("leave AnnK");
        }
    }

    @Test
    void marketAndServerShopSwitchedOffByConfig() {
        try {
            EconomyConfig.MARKET_ENABLED_VALUE = 0;
            EconomyConfig.SERVER_SHOP_ENABLED_VALUE = 0;
            assertEquals(List.of("[AnnC] The market is disabled.", "[AnnC] The market is disabled.", "[AnnC] The server shop is disabled."),
                    run("join AnnC", "give AnnC diamond 2", "AnnC /sell 100", "AnnC /market", "AnnC /servershop"));
            assertEquals(List.of("Inventory of AnnC (selected slot 0):", "  0: 2 x Diamond"), TestServer.run("inv AnnC"));
        } finally {
            EconomyConfig.MARKET_ENABLED_VALUE = 1;
            EconomyConfig.SERVER_SHOP_ENABLED_VALUE = 1;
            run("leave AnnC");
        }
    }

    @Test
    void serviceMovesMoneyAndPostsEvents() {
        var level = TestServer.server().overworld();
        List<String> events = new ArrayList<>();
        Consumer<EconomyTransactionEvent> listener = e -> events.add(e.getType() + " " + e.getSource() + " " + e.getTarget() + " " + e.getAmount());
        NeoForge.EVENT_BUS.addListener(EconomyTransactionEvent.class, listener);
        UUID a = TestServer.uuid("AnnE"), b = TestServer.uuid("AnnF");
        try {
            assertTrue(EconomyService.deposit(level, a, 100));
            assertTrue(EconomyService.withdraw(level, a, 30));
            assertTrue(EconomyService.transfer(level, a, b, 20));
            assertFalse(EconomyService.deposit(level, a, 0));
            assertFalse(EconomyService.withdraw(level, a, -1));
            assertFalse(EconomyService.transfer(level, a, b, 0));
            assertFalse(EconomyService.withdraw(level, a, 51));
            assertFalse(EconomyService.transfer(level, a, b, 51));
            assertEquals(List.of(Type.DEPOSIT + " null " + a + " 100", Type.WITHDRAW + " " + a + " null 30",
                    Type.TRANSFER + " " + a + " " + b + " 20"), events);
            assertEquals(50, TestServer.balance("AnnE"));
            assertEquals(20, TestServer.balance("AnnF"));
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }
}
