/*
 * Entry point of the economy mod: the constructor registers the common config spec and hooks
 * listeners onto the mod bus and the game bus, so the rest of this class runs only when those
 * events fire. When the server starts, it loads shop data for every level, migrates balances and
 * loads market data from the overworld, then starts the server shop. When commands are registered,
 * it installs the seven command trees on one dispatcher. When the server stops, it saves the server
 * shop and marks shop, balance and market data dirty so the saved-data system writes them out.
 */
package net.Zennenix.Economy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import net.Zennenix.Economy.command.BalanceCommand;
import net.Zennenix.Economy.command.MarketCommand;
import net.Zennenix.Economy.command.PayCommand;
import net.Zennenix.Economy.command.ShopAdminCommand;
import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.MarketData;
import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.event.HologramRenderer;
import net.Zennenix.Economy.event.ServerEvents;
import net.Zennenix.Economy.event.WorldEventHandler;
import net.Zennenix.Economy.servershop.ServerShopService;
import net.Zennenix.Economy.servershop.command.ServerShopAdminCommand;
import net.Zennenix.Economy.servershop.command.ServerShopCommand;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod("economy")
public class Economy {
    public static final String MOD_ID = "economy";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Economy(IEventBus modEventBus, ModContainer modContainer) {
        // Register configs
        modContainer.registerConfig(ModConfig.Type.COMMON, EconomyConfig.SPEC);

        // Mod lifecycle events
        modEventBus.addListener(this::onConfigLoad);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);

        // Forge events
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Economy events
        NeoForge.EVENT_BUS.addListener(ServerEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ServerEvents::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(WorldEventHandler::onWorldLoad);
        NeoForge.EVENT_BUS.addListener(WorldEventHandler::onWorldUnload);
        NeoForge.EVENT_BUS.addListener(WorldEventHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(HologramRenderer::onServerTick);

        LOGGER.info("Economy mod initialized!");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
    }

    private void onConfigLoad(ModConfigEvent event) {
        // ModConfigEvent covers both the first load and later reloads. The identity check on the
        // spec limits applyConfig to this mod's spec, and running it on reload keeps the cached
        // tick and millisecond values in step with the file.
        if (event.getConfig().getSpec() == EconomyConfig.SPEC) {
            EconomyConfig.applyConfig();
            LOGGER.info("Economy config loaded!");
        }
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Economy - Server starting, initializing data...");
        try {
            // Initialize all data loads
            for (ServerLevel level : event.getServer().getAllLevels()) {
                // The returned ShopData is discarded; the call is made only so each level's shop
                // data is loaded or created before players arrive.
                ShopData.get(level);
            }
            
            // Migrate old per-dimension player balances to global storage
            EconomySavedData.migrateDimensionBalances(event.getServer());
            
            // Initialize market data
            MarketData.get(event.getServer().overworld());

            ServerShopService.get().onServerStarting(event.getServer());
            
            LOGGER.info("Economy data initialized");
        } catch (Exception e) {
            // The failure is logged and then rethrown unchecked, so it propagates out of the
            // starting event instead of being swallowed.
            LOGGER.error("Failed to initialize economy", e);
            throw new RuntimeException("Economy initialization failed", e);
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        BalanceCommand.register(dispatcher);
        PayCommand.register(dispatcher);
        ShopCommand.register(dispatcher);
        ShopAdminCommand.register(dispatcher);
        MarketCommand.register(dispatcher);
        ServerShopCommand.register(dispatcher);
        ServerShopAdminCommand.register(dispatcher);
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // SavedData is persisted through the setDirty() mechanism
        LOGGER.info("Server stopping - flagging economy data...");
        ServerShopService.get().onServerStopping();
        // Each level has its own try/catch, so a level that fails is logged and skipped while the
        // remaining levels are still flagged.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            try {
                ShopData shopData = ShopData.get(level);
                EconomySavedData economyData = EconomySavedData.get(level);
                LOGGER.debug("Marking data dirty for level {} (shops: {})", 
                    level.dimension().location(),
                    shopData.getAllShops().size());
                // setDirty only marks the data as changed; the actual write happens when the
                // server saves its levels during shutdown.
                shopData.setDirty();
                economyData.setDirty();
            } catch (Exception e) {
                LOGGER.error("Failed to flag data for level {}: {}", level.dimension().location(), e.getMessage());
            }
        }
        // Also flag market data
        MarketData.get(event.getServer().overworld()).setDirty();
        LOGGER.info("Economy data flagged for save");
    }
}
