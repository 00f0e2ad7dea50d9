// Stand-in for Minecraft's Blocks (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    /**
     * Blocks go only into this map, not into BuiltInRegistries.BLOCK as in Minecraft.
     */
    private static final Map<String, Block> BY_ID = new HashMap<>();

    public static final Block AIR = register(new Block("minecraft:air"));
    public static final Block STONE = register(new Block("minecraft:stone"));
    /**
     * The chest and both signs here lack Minecraft's waterlogged property, the standing sign also
     * its rotation and the hopper its enabled flag, so parse rejects those names.
     */
    public static final Block CHEST = register(new ChestBlock("minecraft:chest"));
    public static final Block HOPPER = register(new HopperBlock("minecraft:hopper"));
    public static final Block OAK_WALL_SIGN = register(new WallSignBlock("minecraft:oak_wall_sign"));
    public static final Block OAK_SIGN = register(new StandingSignBlock("minecraft:oak_sign"));
    public static final Block STONE_BUTTON = register(new ButtonBlock("minecraft:stone_button"));

    private Blocks() { }

    private static Block register(Block block) {
        BY_ID.put(block.getId(), block);
        return block;
    }

    /**
     * Host member: reads "chest[facing=north,type=left]" (namespace optional, as BlockState.toString writes it).
     * An unknown id becomes a plain block of that id; an unknown property or value throws IllegalArgumentException.
     */
    public static synchronized BlockState parse(String text) {
        String s = text.trim();
        int open = s.indexOf('[');
        String idPart = open < 0 ? s : s.substring(0, open);
        String id = ResourceLocation.parse(idPart.contains(":") ? idPart : "minecraft:" + idPart).toString();
        BlockState state = BY_ID.computeIfAbsent(id, Block::new).defaultBlockState();
        if (open < 0) return state;
        if (!s.endsWith("]")) throw new IllegalArgumentException("Unclosed properties in " + text);
        String inner = s.substring(open + 1, s.length() - 1).trim();
        if (inner.isEmpty()) return state;
        for (String pair : inner.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) throw new IllegalArgumentException("Expected name=value in " + text);
            state = withValue(state, kv[0].trim(), kv[1].trim());
        }
        return state;
    }

    private static BlockState withValue(BlockState state, String name, String value) {
        for (Property<?> p : state.getValues().keySet()) {
            if (p.getName().equals(name)) return withValue(state, p, value);
        }
        throw new IllegalArgumentException("Block " + state.getBlock().getId() + " has no property " + name);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        T v = property.getValue(value).orElseThrow(() ->
                new IllegalArgumentException("Value " + value + " is not allowed for property " + property.getName()));
        return state.setValue(property, v);
    }
}
