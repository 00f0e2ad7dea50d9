// Stand-in for Minecraft's SignText (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** Four lines of one sign side; immutable, setMessage returns a changed copy. */
public class SignText {
    public static final int LINES = 4;
    private final Component[] messages;

    public SignText() {
        this(new Component[LINES]);
        Arrays.fill(messages, Component.empty());
    }

    private SignText(Component[] messages) { this.messages = messages; }

    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    public SignText setMessage(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy);
    }

    /** Host member: the lines as JSON text under "0".."3". */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < LINES; i++) tag.putString(Integer.toString(i), Component.Serializer.toJson(messages[i], registries));
        return tag;
    }

    /** Host member: reads what save wrote; a missing or unreadable line stays empty. */
    public static SignText load(CompoundTag tag, HolderLookup.Provider registries) {
        SignText text = new SignText();
        for (int i = 0; i < LINES; i++) {
            String json = tag.getString(Integer.toString(i));
            if (json.isEmpty()) continue;
            try {
                Component line = Component.Serializer.fromJson(json, registries);
                if (line != null) text.messages[i] = line;
            } catch (RuntimeException e) {
                text.messages[i] = Component.literal(json);
            }
        }
        return text;
    }
}
