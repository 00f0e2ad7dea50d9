/*
 * Converts a shop definition to and from a Gson JSON tree, recursing through category children.
 * Writing emits no type field; reading instead infers each node's kind from its keys. Every
 * category written gets an entries array and every offer gets item, mode and price keys, so a
 * written tree reads back as the same kinds. Missing fields fall back to defaults rather than
 * failing, but malformed values, such as a non-object inside an entries array or a non-numeric
 * price, make Gson throw.
 */
package net.Zennenix.Economy.servershop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON serialization helpers for server shop definitions.
 */
public final class ServerShopJson {
    /**
     * Shared pretty-printing Gson instance for turning these JSON trees into text.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ServerShopJson() {
    }

    public static JsonObject write(ServerShopDefinition definition) {
        JsonObject root = new JsonObject();
        root.addProperty("version", definition.getVersion());
        root.addProperty("title", definition.getTitle());
        root.addProperty("rows", definition.getRows());
        JsonArray entries = new JsonArray();
        for (ServerShopNode node : definition.getEntries()) {
            entries.add(writeNode(node));
        }
        root.add("entries", entries);
        return root;
    }

    /**
     * Starts from a fresh definition and overwrites only the top-level fields present, so absent
     * keys keep whatever defaults that constructor sets; nodes that readNode cannot classify are
     * skipped.
     */
    public static ServerShopDefinition read(JsonObject root) {
        ServerShopDefinition definition = new ServerShopDefinition();
        if (root.has("version")) {
            definition.setVersion(root.get("version").getAsInt());
        }
        if (root.has("title")) {
            definition.setTitle(root.get("title").getAsString());
        }
        if (root.has("rows")) {
            definition.setRows(root.get("rows").getAsInt());
        }
        if (root.has("entries") && root.get("entries").isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray("entries")) {
                ServerShopNode node = readNode(element.getAsJsonObject());
                if (node != null) {
                    definition.getEntries().add(node);
                }
            }
        }
        return definition;
    }

    private static JsonObject writeNode(ServerShopNode node) {
        JsonObject json = new JsonObject();
        json.addProperty("id", node.getId());
        json.addProperty("slot", node.getSlot());
        json.add("icon", writeStack(node.getDisplay().getItemId(), node.getDisplay().getCount()));
        json.addProperty("name", node.getDisplay().getName());
        JsonArray lore = new JsonArray();
        for (String line : node.getDisplay().getLore()) {
            lore.add(line);
        }
        json.add("lore", lore);
        // Children are written recursively, and an empty category still gets an empty entries
        // array, which is what marks it as a category when read back.
        if (node instanceof ServerShopCategoryNode category) {
            JsonArray entries = new JsonArray();
            for (ServerShopNode child : category.getEntries()) {
                entries.add(writeNode(child));
            }
            json.add("entries", entries);
        } else if (node instanceof ServerShopOfferNode offer) {
            json.add("item", writeStack(offer.getItem().getItemId(), offer.getItem().getCount()));
            json.addProperty("mode", offer.getMode().toJsonName());
            json.addProperty("buyPrice", offer.getBuyPrice());
            json.addProperty("sellPrice", offer.getSellPrice());
        }
        return json;
    }

    /**
     * Count is clamped up to 1 on write, so a stack holding count 0 or -3 is written as 1.
     */
    private static JsonObject writeStack(String itemId, int count) {
        JsonObject stack = new JsonObject();
        stack.addProperty("itemId", itemId);
        stack.addProperty("count", Math.max(1, count));
        return stack;
    }

    /**
     * Classification order matters: an entries array or a type of category, in any case, wins even
     * if offer keys are also present. Otherwise any offer key or a type of offer makes an offer,
     * and anything else returns null and is dropped by the caller. A missing id becomes an empty
     * string and a missing slot becomes 0.
     */
    private static ServerShopNode readNode(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        String id = json.has("id") ? json.get("id").getAsString() : "";
        int slot = json.has("slot") ? json.get("slot").getAsInt() : 0;
        ServerShopDisplayData display = readDisplay(json);

        boolean hasEntries = json.has("entries") && json.get("entries").isJsonArray();
        boolean hasOfferData = json.has("item") || json.has("mode") || json.has("buyPrice") || json.has("sellPrice");
        if (hasEntries || "category".equalsIgnoreCase(type)) {
            ServerShopCategoryNode category = new ServerShopCategoryNode(id, slot, display);
            if (hasEntries) {
                for (JsonElement element : json.getAsJsonArray("entries")) {
                    ServerShopNode child = readNode(element.getAsJsonObject());
                    if (child != null) {
                        category.getEntries().add(child);
                    }
                }
            }
            return category;
        }
        if (hasOfferData || "offer".equalsIgnoreCase(type)) {
            ServerShopStackData item = readStack(json, "item");
            // An absent or unrecognised mode string gives null from fromString and is replaced
            // with BUY_ONLY; absent prices become 0.
            ServerShopMode mode = ServerShopMode.fromString(json.has("mode") ? json.get("mode").getAsString() : null);
            if (mode == null) {
                mode = ServerShopMode.BUY_ONLY;
            }
            long buy = json.has("buyPrice") ? json.get("buyPrice").getAsLong() : 0L;
            long sell = json.has("sellPrice") ? json.get("sellPrice").getAsLong() : 0L;
            return new ServerShopOfferNode(id, slot, display, item, mode, buy, sell);
        }

        return null;
    }

    private static ServerShopDisplayData readDisplay(JsonObject json) {
        ServerShopStackData icon = readStack(json, "icon");
        String name = json.has("name") ? json.get("name").getAsString() : "";
        ServerShopDisplayData display = new ServerShopDisplayData(icon.getItemId(), icon.getCount(), name);
        if (json.has("lore") && json.get("lore").isJsonArray()) {
            List<String> lore = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("lore")) {
                lore.add(element.getAsString());
            }
            display.setLore(lore);
        }
        return display;
    }

    /**
     * Returns an empty item id with count 1 when the key is missing or not an object, so callers
     * always get a non-null stack; unlike writeStack, a stored count is not clamped here.
     */
    private static ServerShopStackData readStack(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonObject()) {
            return new ServerShopStackData("", 1);
        }
        JsonObject stack = json.getAsJsonObject(key);
        String itemId = stack.has("itemId") ? stack.get("itemId").getAsString() : "";
        int count = stack.has("count") ? stack.get("count").getAsInt() : 1;
        return new ServerShopStackData(itemId, count);
    }

}
