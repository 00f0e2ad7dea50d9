package net.Zennenix.Economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void loadsConfigDataCommandsAndServerShop() {
        var server = TestServer.server();
        assertEquals(1200, EconomyConfig.CLAIM_INTERVAL_TICKS);
        assertEquals(60 * 60_000L, EconomyConfig.MARKET_LISTING_DURATION_MS);
        assertTrue(Files.exists(TestServer.DIR.resolve("world/server-shop.json")));
        var roots = server.getCommands().getDispatcher().getRoot().getChildren().stream().map(node -> node.getName()).toList();
        assertTrue(roots.containsAll(List.of("balance", "pay", "shop", "repairshops", "shopadmin", "sell", "sprzedaj",
                "market", "rynek", "servershop", "servershopadmin")), roots.toString());
    }
}
