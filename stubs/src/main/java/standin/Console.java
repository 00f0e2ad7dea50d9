// Stand-in host: the console that starts the stand-in server and runs the lines of STANDIN.md "Console: the start".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class Console {
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "join NAME [op]"), Map.entry("leave", "leave NAME"),
            Map.entry("give", "give NAME ITEM [COUNT]"), Map.entry("look", "look NAME X Y Z"),
            Map.entry("place", "place NAME X Y Z BLOCK[props]"), Map.entry("sign", "sign X Y Z L1|L2|L3|L4"),
            Map.entry("use", "use NAME X Y Z [sneak]"), Map.entry("hit", "hit NAME X Y Z"),
            Map.entry("break", "break NAME X Y Z"), Map.entry("explode", "explode X Y Z"),
            Map.entry("click", "click NAME SLOT [right]"), Map.entry("menu", "menu NAME"), Map.entry("inv", "inv NAME"),
            Map.entry("entities", "entities"), Map.entry("tick", "tick [N]"), Map.entry("stop", "stop"));
    private static final Pattern SIGN = Pattern.compile("sign\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)(?:\\s(.*))?");
    private static final int EXPLOSION_RADIUS = 2;

    private final MinecraftServer server;
    private boolean stopped;

    public Console(MinecraftServer server) {
        this.server = server;
    }

    /** args[0]: the game folder (default "."). Loads the mod, starts the server, runs stdin line by line. */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        Files.createDirectories(gameDir);
        ModLoader.load(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.isStopped() && (line = in.readLine()) != null) {
            console.run(line);
        }
        if (!console.isStopped()) console.run("stop");
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one console line; errors are printed, never thrown. Blank lines and lines starting with # are skipped. */
    public void run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        if (stopped) {
            server.out("The server has stopped; ignored: " + text);
            return;
        }
        try {
            execute(text);
        } catch (UsageException e) {
            server.out(e.getMessage());
        } catch (Exception | StackOverflowError | LinkageError e) {
            server.out("Error: " + e);
        }
    }

    private void execute(String line) {
        if (line.startsWith("/")) {
            command(server.createCommandSourceStack(), line);
            return;
        }
        String[] t = line.split("\\s+");
        if (t.length > 1 && t[1].startsWith("/")) {
            command(player(t[0]).createCommandSourceStack(), line.substring(t[0].length()).strip());
            return;
        }
        String keyword = t[0].toLowerCase(Locale.ROOT);
        switch (keyword) {
            case "join" -> {
                args(t, 2, 3);
                if (t.length == 3 && !t[2].equalsIgnoreCase("op")) throw usage(keyword);
                server.join(t[1], t.length == 3);
            }
            case "leave" -> {
                args(t, 2, 2);
                player(t[1]);
                server.leave(t[1]);
            }
            case "give" -> give(t);
            case "look" -> {
                args(t, 5, 5);
                player(t[1]).lookAtBlock(pos(t, 2, keyword));
            }
            case "place" -> place(t);
            case "sign" -> sign(line);
            case "use" -> use(t);
            case "hit" -> {
                args(t, 5, 5);
                // Only the event is posted: unlike the game, the block is never damaged or broken,
                // and the face is always UP.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player(t[1]), pos(t, 2, keyword), Direction.UP));
            }
            case "break" -> breakBlock(t);
            case "explode" -> explode(t);
            case "click" -> click(t);
            case "menu" -> menu(t);
            case "inv" -> inventory(t);
            case "entities" -> entities(t);
            case "tick" -> {
                args(t, 1, 2);
                int ticks = t.length == 2 ? number(t[1], keyword) : 1;
                if (ticks < 0) throw usage(keyword);
                for (int i = 0; i < ticks; i++) server.tick();
            }
            case "stop" -> {
                args(t, 1, 1);
                stopped = true;
                server.stop();
            }
            default -> throw new UsageException("Unknown line '" + line + "'. Lines: NAME /COMMAND, /COMMAND, "
                    + String.join(", ", USAGE.values().stream().sorted().toList()));
        }
    }

    private void command(CommandSourceStack source, String command) {
        server.getCommands().performPrefixedCommand(source, command);
    }

    private void give(String[] t) {
        args(t, 3, 4);
        ServerPlayer player = player(t[1]);
        ResourceLocation id = ResourceLocation.tryParse(t[2].contains(":") ? t[2] : "minecraft:" + t[2]);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new UsageException("Unknown item: " + t[2]);
        int count = t.length == 4 ? number(t[3], "give") : 1;
        if (count < 1) throw usage("give");
        Inventory inventory = player.getInventory();
        // Unlike /give, this overwrites whatever is in the selected hotbar slot, and COUNT is not
        // capped at the item's stack size.
        inventory.setItem(inventory.selected, new ItemStack(BuiltInRegistries.ITEM.get(id), count));
    }

    /** The block is set, then EntityPlaceEvent is posted; a cancelled placement puts back what was there (air). */
    private void place(String[] t) {
        if (t.length < 6) throw usage("place");
        ServerPlayer player = player(t[1]);
        BlockPos pos = pos(t, 2, "place");
        BlockState placed = Blocks.parse(String.join("", Arrays.copyOfRange(t, 5, t.length)));
        ServerLevel level = player.serverLevel();
        BlockState before = level.getBlockState(pos);
        if (!before.isAir()) throw new UsageException("Cannot place at " + pos.toShortString() + ": " + before + " is there");
        level.setBlock(pos, placed, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
            level.setBlock(pos, before, 3);
        }
    }

    private void sign(String line) {
        Matcher m = SIGN.matcher(line);
        if (!m.matches()) throw usage("sign");
        BlockPos pos = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        String[] lines = m.group(4) == null ? new String[0] : m.group(4).split("\\|", -1);
        if (lines.length > 4) throw new UsageException("A sign has 4 lines; got " + lines.length);
        // Only the overworld is searched and only the front text is set, while the game lets
        // players edit either side in the sign's own level.
        if (!(server.overworld().getBlockEntity(pos) instanceof SignBlockEntity sign)) {
            throw new UsageException("No sign at " + pos.toShortString());
        }
        SignText text = sign.getFrontText();
        for (int i = 0; i < 4; i++) text = text.setMessage(i, Component.literal(i < lines.length ? lines[i] : ""));
        sign.setText(text, true);
        sign.setChanged();
    }

    /**
     * Right-click: RightClickBlock for the main hand, then the off hand. A hand whose event is cancelled with a
     * SUCCESS/CONSUME result ends the click; an uncancelled one on a block with a block entity uses that block (a
     * chest opens its container menu) and ends the click; otherwise the off hand gets its turn.
     */
    private void use(String[] t) {
        args(t, 5, 6);
        if (t.length == 6 && !t[5].equalsIgnoreCase("sneak")) throw usage("use");
        ServerPlayer player = player(t[1]);
        BlockPos pos = pos(t, 2, "use");
        ServerLevel level = player.serverLevel();
        // The hit is always the block's centre on its top face, whatever the player is looking at.
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        boolean wasSneaking = player.isShiftKeyDown();
        player.setShiftKeyDown(t.length == 6);
        try {
            for (InteractionHand hand : new InteractionHand[] {InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND}) {
                PlayerInteractEvent.RightClickBlock event =
                        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
                if (event.isCanceled()) {
                    InteractionResult result = event.getCancellationResult();
                    if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return;
                    continue;
                }
                // Unlike the game, the chest opens even when a sneaking player holds an item, and
                // only chests react; any other block entity just ends the click.
                if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                    openChest(player, level, pos, chest);
                    return;
                }
                if (level.getBlockEntity(pos) != null) return;
            }
        } finally {
            player.setShiftKeyDown(wasSneaking);
        }
    }

    private static void openChest(ServerPlayer player, ServerLevel level, BlockPos pos, ChestBlockEntity chest) {
        BlockState state = level.getBlockState(pos);
        Container joined = state.getBlock() instanceof ChestBlock block ? ChestBlock.getContainer(block, state, level, pos, true) : null;
        Container container = joined != null ? joined : chest;
        boolean large = container.getContainerSize() > 27;
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> large ? ChestMenu.sixRows(id, inventory, container) : ChestMenu.threeRows(id, inventory, container),
                Component.literal(large ? "Large Chest" : "Chest")));
    }

    private void breakBlock(String[] t) {
        args(t, 5, 5);
        ServerPlayer player = player(t[1]);
        BlockPos pos = pos(t, 2, "break");
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw new UsageException("No block to break at " + pos.toShortString());
        if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            // Unlike a survival break, the block simply becomes air: no drops, no tool check and
            // no experience.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Detonate over the non-air blocks in the sphere of radius 2 around the point (overworld); what stays listed becomes air. */
    private void explode(String[] t) {
        // Unlike a game explosion, only the overworld is hit, every non-air block in the sphere is
        // listed regardless of blast resistance, nothing drops and entities are neither damaged
        // nor pushed.
        args(t, 4, 4);
        BlockPos center = pos(t, 1, "explode");
        ServerLevel level = server.overworld();
        List<BlockPos> affected = new ArrayList<>();
        int r = EXPLOSION_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (dx * dx + dy * dy + dz * dz <= r * r && !level.getBlockState(pos).isAir()) affected.add(pos);
                }
            }
        }
        int found = affected.size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        for (BlockPos pos : affected) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        server.out("Explosion at " + center.toShortString() + " destroyed " + affected.size() + " of " + found + " blocks");
    }

    private void click(String[] t) {
        args(t, 3, 4);
        if (t.length == 4 && !t[3].equalsIgnoreCase("right")) throw usage("click");
        ServerPlayer player = player(t[1]);
        AbstractContainerMenu menu = openMenu(player);
        int slot = number(t[2], "click");
        if (slot < 0 || slot >= menu.slots.size()) {
            throw new UsageException("Slot " + slot + " is not in the open menu (0.." + (menu.slots.size() - 1) + ")");
        }
        // Only PICKUP clicks are sent; the game's shift, number-key and drag clicks cannot be made
        // from here.
        menu.clicked(slot, t.length == 4 ? 1 : 0, ClickType.PICKUP, player);
    }

    private void menu(String[] t) {
        args(t, 2, 2);
        ServerPlayer player = player(t[1]);
        AbstractContainerMenu menu = openMenu(player);
        Component title = player.getMenuTitle();
        server.out("Menu of " + t[1] + ": " + (title == null ? "" : title.getString()));
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (!stack.isEmpty()) server.out("  " + i + ": " + describe(stack));
        }
        if (!menu.getCarried().isEmpty()) server.out("  carried: " + describe(menu.getCarried()));
    }

    private void inventory(String[] t) {
        args(t, 2, 2);
        Inventory inventory = player(t[1]).getInventory();
        server.out("Inventory of " + t[1] + " (selected slot " + inventory.selected + "):");
        boolean empty = true;
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack stack = inventory.items.get(i);
            if (stack.isEmpty()) continue;
            server.out("  " + i + ": " + describe(stack));
            empty = false;
        }
        if (empty) server.out("  (empty)");
    }

    private void entities(String[] t) {
        args(t, 1, 1);
        for (ServerLevel level : server.getAllLevels()) {
            List<String> lines = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) lines.add(describe(entity));
            server.out(level.dimension().location() + ": " + lines.size() + " entities");
            lines.forEach(line -> server.out("  " + line));
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder().append(stack.getCount()).append(" x ").append(stack.getHoverName().getString());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lore.lines().forEach(line -> text.append(" | ").append(line.getString()));
        return text.toString();
    }

    private static String describe(Entity entity) {
        StringBuilder text = new StringBuilder(entity instanceof ServerPlayer player
                ? "player " + player.getScoreboardName() : entity.getClass().getSimpleName());
        text.append(String.format(Locale.ROOT, " at %.2f, %.2f, %.2f", entity.position().x, entity.position().y, entity.position().z));
        if (entity instanceof Display.TextDisplay display) {
            text.append(" text=\"").append(display.getText() == null ? "" : display.getText().getString()).append('"');
        } else if (entity instanceof Display.ItemDisplay display) {
            text.append(" item=").append(describe(display.getItemStack()));
        } else if (entity instanceof ItemEntity item) {
            text.append(" item=").append(describe(item.getItem()));
        }
        if (entity instanceof Display) {
            text.append(String.format(Locale.ROOT, " invisible=%s yaw=%.1f", entity.isInvisible(), entity.getYRot()));
        }
        if (!entity.getTags().isEmpty()) text.append(" tags=").append(entity.getTags().stream().sorted().toList());
        return text.toString();
    }

    private static AbstractContainerMenu openMenu(ServerPlayer player) {
        if (player.containerMenu == null) throw new UsageException(player.getScoreboardName() + " has no open menu");
        return player.containerMenu;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new UsageException("No player named " + name + " is online");
        return player;
    }

    private static BlockPos pos(String[] t, int from, String keyword) {
        return new BlockPos(number(t[from], keyword), number(t[from + 1], keyword), number(t[from + 2], keyword));
    }

    private static int number(String text, String keyword) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw usage(keyword);
        }
    }

    private static void args(String[] t, int min, int max) {
        if (t.length < min || t.length > max) throw usage(t[0].toLowerCase(Locale.ROOT));
    }

    private static UsageException usage(String keyword) {
        return new UsageException("Usage: " + USAGE.get(keyword));
    }

    private static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }
}
