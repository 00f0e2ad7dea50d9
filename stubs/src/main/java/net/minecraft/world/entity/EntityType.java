// Stand-in for Minecraft's EntityType (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.level.Level;

/** An entity kind: its id, its size (width x height) and how to make one. */
public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new, 0f, 0f);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display", Display.ItemDisplay::new, 0f, 0f);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5f, 1.975f);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<MinecartHopper> HOPPER_MINECART = register("hopper_minecart", MinecartHopper::new, 0.98f, 0.7f);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final ResourceLocation id;
    @Nullable private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(ResourceLocation id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String path, @Nullable EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(ResourceLocation.withDefaultNamespace(path), factory, width, height);
        BY_ID.put(type.id.toString(), type);
        return type;
    }

    /** A new entity of this kind in the level (not yet added); null for players. */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /**
     * Knows only the six kinds registered here, so any other id, such as minecraft:zombie, gives
     * empty, unlike Minecraft's full registry.
     */
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Optional.empty() : Optional.ofNullable(BY_ID.get(key.toString()));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return type.id; }

    @Override public String toString() { return id.toString(); }
}
