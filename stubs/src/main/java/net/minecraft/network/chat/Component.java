// Stand-in for Minecraft's Component (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;

/** Chat text: literal or translatable contents, a style and appended siblings. */
public interface Component {
    /** The plain text: contents (translation keys resolved from the en_us language files) then the siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args.clone()); }

    /**
     * Component JSON: {"text":..} or {"translate":..,"with":[..]}, style keys ("color" as a colour name
     * or "#RRGGBB", "bold", "italic", "underlined", "strikethrough", "obfuscated") and "extra" siblings.
     */
    final class Serializer {
        private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

        private Serializer() {}

        /**
         * The provider is ignored in both directions, while Minecraft's serializer encodes and
         * decodes through registry-aware codecs built from it.
         */
        public static String toJson(Component component, HolderLookup.Provider provider) {
            return write(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider provider) {
            return read(JsonParser.parseString(json));
        }

        private static JsonElement write(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.key == null) o.addProperty("text", c.text);
            else {
                o.addProperty("translate", c.key);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.args) {
                        if (arg instanceof Component a) with.add(write(a));
                        else if (arg instanceof Number n) with.add(n);
                        else if (arg instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(arg));
                    }
                    o.add("with", with);
                }
            }
            Style s = c.getStyle();
            if (s.color != null) o.addProperty("color", colorName(s.color));
            Boolean[] flags = {s.bold, s.italic, s.underlined, s.strikethrough, s.obfuscated};
            for (int i = 0; i < FLAGS.length; i++) if (flags[i] != null) o.addProperty(FLAGS[i], flags[i]);
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.getSiblings()) extra.add(write(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement json) {
            if (json.isJsonPrimitive()) return literal(json.getAsString());
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                if (array.isEmpty()) throw new IllegalArgumentException("Empty component array");
                MutableComponent first = read(array.get(0));
                for (int i = 1; i < array.size(); i++) first.append(read(array.get(i)));
                return first;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) args[i] = readArg(with.get(i));
                c = new MutableComponent(null, o.get("translate").getAsString(), args);
            } else if (o.has("text")) {
                c = literal(o.get("text").getAsString());
            } else {
                // Only text and translate contents are read: score, selector, keybind and nbt
                // components, which Minecraft accepts, throw here instead.
                throw new IllegalArgumentException("Component without text or translate: " + json);
            }
            // Of the style, only the colour and the five flags are kept, while keys such as font,
            // insertion, clickEvent and hoverEvent are dropped silently rather than read as
            // Minecraft does.
            Style s = Style.EMPTY;
            if (o.has("color")) s = readColor(s, o.get("color").getAsString());
            Boolean[] flags = new Boolean[FLAGS.length];
            for (int i = 0; i < FLAGS.length; i++) if (o.has(FLAGS[i])) flags[i] = o.get(FLAGS[i]).getAsBoolean();
            c.setStyle(new Style(s.color, flags[0], flags[1], flags[2], flags[3], flags[4]));
            if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(read(e));
            return c;
        }

        private static Object readArg(JsonElement e) {
            if (!e.isJsonPrimitive()) return read(e);
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (!p.isNumber()) return p.getAsString();
            String t = p.getAsString();
            if (t.contains(".") || t.contains("e") || t.contains("E") || t.contains("N") || t.contains("I")) return Double.parseDouble(t);
            long l = Long.parseLong(t);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        private static String colorName(int rgb) {
            for (ChatFormatting f : ChatFormatting.values()) if (f.isColor() && f.getColor() == rgb) return f.getName();
            return String.format("#%06X", rgb);
        }

        private static Style readColor(Style s, String value) {
            if (value.startsWith("#")) return s.withColor(Integer.parseInt(value.substring(1), 16));
            ChatFormatting f = ChatFormatting.getByName(value);
            if (f == null || !f.isColor()) throw new IllegalArgumentException("Unknown colour " + value);
            return s.withColor(f);
        }
    }
}
