// Stand-in for Minecraft's DimensionDataStorage (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.saveddata;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One level's named data, each kept in dataFolder/NAME.dat as binary NBT {data: {...}}; read on first use, written by save(). */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.isRegularFile(file)) return null;
        try {
            CompoundTag root = NbtIo.read(file);
            if (root == null) return null;
            // The stub ignores factory.type(), so no data fixing runs on the tag; Minecraft first
            // upgrades a saved tag by its data version.
            T data = factory.deserializer().apply(root.getCompound("data"), registries);
            if (data != null) cache.put(name, data);
            return data;
        } catch (Exception e) {
            LOGGER.error("Could not load saved data {}", file, e);
            return null;
        }
    }

    /** Writes every dirty entry and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            Path file = dataFolder.resolve(name + ".dat");
            try {
                CompoundTag root = new CompoundTag();
                // Only the data tag is written here; Minecraft also stores the current data
                // version beside it.
                root.put("data", data.save(new CompoundTag(), registries));
                Files.createDirectories(dataFolder);
                NbtIo.write(root, file);
                data.setDirty(false);
            } catch (Exception e) {
                LOGGER.error("Could not save data {}", file, e);
            }
        });
    }
}
