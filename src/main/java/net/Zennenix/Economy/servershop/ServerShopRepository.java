/*
 * Keeps a tree of shop nodes, where categories hold offers and further categories, and offers
 * lookup by slash-separated path, admin edits and whole-tree validation. Lookups start at
 * rootEntries and match one path segment at a time with findChild. Each admin mutator returns null
 * on success, or the message key of the first check that failed, and edits the entry lists
 * returned by the definition in place. validate walks the whole tree and collects every error
 * instead of stopping at the first.
 */
package net.Zennenix.Economy.servershop;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

public final class ServerShopRepository {
    /**
     * Every read and edit goes through this definition's entries and its categories' entries; the
     * repository keeps no tree of its own.
     */
    private final ServerShopDefinition definition;

    public ServerShopRepository(ServerShopDefinition definition) {
        this.definition = definition;
    }

    public ServerShopDefinition getDefinition() {
        return definition;
    }

    public List<ServerShopNode> rootEntries() {
        return definition.getEntries();
    }

    /**
     * A blank path gives the root list. A path that does not resolve to a category, including one
     * that names an offer, gives an empty list rather than null, unlike resolveChildren.
     */
    public List<ServerShopNode> entries(String path) {
        String normalized = ServerShopPath.normalize(path);
        if (normalized.isEmpty()) {
            return rootEntries();
        }
        return findCategory(normalized).map(ServerShopCategoryNode::getEntries).orElse(List.of());
    }

    /**
     * Matches each segment among the current children: for "tools/pickaxe", "tools" is found in
     * the root list, then "pickaxe" among its entries. After an offer, current becomes an empty
     * list, so any further segment fails. The root itself is not a node, so an empty path returns
     * empty.
     */
    public Optional<ServerShopNode> findNode(String path) {
        String normalized = ServerShopPath.normalize(path);
        if (normalized.isEmpty()) {
            return Optional.empty();
        }
        List<ServerShopNode> current = rootEntries();
        ServerShopNode found = null;
        for (String part : normalized.split("/")) {
            found = findChild(current, part);
            if (found == null) {
                return Optional.empty();
            }
            current = found instanceof ServerShopCategoryNode category ? category.getEntries() : List.of();
        }
        return Optional.of(found);
    }

    /**
     * Offers are filtered out, so a path naming an offer returns empty just like a missing path.
     */
    public Optional<ServerShopCategoryNode> findCategory(String path) {
        if (ServerShopPath.normalize(path).isEmpty()) {
            return Optional.empty();
        }
        return findNode(path).filter(ServerShopCategoryNode.class::isInstance).map(ServerShopCategoryNode.class::cast);
    }

    /**
     * Checks run in a fixed order: parent, id, slot range, reserved slot, duplicate id, occupied
     * slot. The caller gets only the first failure. Slots 0 to 53 cover the 54 slots of the six
     * rows that validate requires.
     */
    public String addCategory(String parentPath, String id, int slot) {
        List<ServerShopNode> siblings = resolveChildren(parentPath);
        if (siblings == null) {
            return "economy.server_shop.admin.parent_missing";
        }
        String normalizedId = normalizeId(id);
        if (normalizedId == null) {
            return "economy.server_shop.admin.invalid_category_id";
        }
        if (slot < 0 || slot > 53) {
            return "economy.server_shop.admin.invalid_slot";
        }
        // Inside a category, slot 49 holds the Back button
        if (slot == 49 && !ServerShopPath.normalize(parentPath).isEmpty()) {
            return "economy.server_shop.admin.slot_reserved";
        }
        if (findChild(siblings, normalizedId) != null) {
            return "economy.server_shop.admin.duplicate_id";
        }
        if (findChildBySlot(siblings, slot) != null) {
            return "economy.server_shop.admin.slot_occupied";
        }
        // A new category always starts with a single chest icon whose name is its id, so setIcon
        // and setName are the way to change its display.
        siblings.add(new ServerShopCategoryNode(
                normalizedId,
                slot,
                new ServerShopDisplayData("minecraft:chest", 1, normalizedId)
        ));
        return null;
    }

    /**
     * Checks run in order like addCategory, plus item and price checks. A null mode becomes
     * BUY_ONLY before the price checks, so a null mode with buyPrice 0 fails with
     * buy_only_requires_price. For BUY_SELL, buy 0 and sell 5 passes, but buy 0 and sell 0 fails.
     */
    public String addOffer(String parentPath, String id, int slot, ServerShopMode mode, ItemStack item, long buyPrice, long sellPrice) {
        List<ServerShopNode> siblings = resolveChildren(parentPath);
        if (siblings == null) {
            return "economy.server_shop.admin.parent_missing";
        }
        String normalizedId = normalizeId(id);
        if (normalizedId == null) {
            return "economy.server_shop.admin.invalid_offer_id";
        }
        if (slot < 0 || slot > 53) {
            return "economy.server_shop.admin.invalid_slot";
        }
        if (slot == 49 && !ServerShopPath.normalize(parentPath).isEmpty()) {
            return "economy.server_shop.admin.slot_reserved";
        }
        if (item == null || item.isEmpty()) {
            return "economy.server_shop.admin.hold_item";
        }
        if (mode == null) {
            mode = ServerShopMode.BUY_ONLY;
        }
        if (buyPrice < 0L || sellPrice < 0L) {
            return "economy.server_shop.admin.negative_prices";
        }
        if (mode == ServerShopMode.BUY_ONLY && buyPrice <= 0L) {
            return "economy.server_shop.admin.buy_only_requires_price";
        }
        if (mode == ServerShopMode.SELL_ONLY && sellPrice <= 0L) {
            return "economy.server_shop.admin.sell_only_requires_price";
        }
        if (mode == ServerShopMode.BUY_SELL && buyPrice <= 0L && sellPrice <= 0L) {
            return "economy.server_shop.admin.buy_sell_requires_price";
        }
        if (findChild(siblings, normalizedId) != null) {
            return "economy.server_shop.admin.duplicate_id";
        }
        if (findChildBySlot(siblings, slot) != null) {
            return "economy.server_shop.admin.slot_occupied";
        }

        // The registry key of the held item becomes the traded item id. The stack's hover name,
        // which is a custom name if the stack was renamed, becomes the display name. The stack
        // count is stored in both the display and the traded stack.
        String itemId = item.getItem().builtInRegistryHolder().key().location().toString();
        ServerShopDisplayData display = new ServerShopDisplayData(itemId, item.getCount(), item.getHoverName().getString());
        ServerShopStackData offerItem = new ServerShopStackData(itemId, item.getCount());
        siblings.add(new ServerShopOfferNode(normalizedId, slot, display, offerItem, mode, buyPrice, sellPrice));
        return null;
    }

    /**
     * The parent path comes from the node path, so a node cannot be moved to another category,
     * only to another slot. The reserved check tests that parent, so root entries may still use
     * slot 49.
     */
    public String moveNode(String path, int slot) {
        String normalized = ServerShopPath.normalize(path);
        if (normalized.isEmpty()) {
            return "economy.server_shop.admin.node_missing";
        }
        String parentPath = ServerShopPath.parentPath(normalized);
        List<ServerShopNode> siblings = resolveChildren(parentPath);
        if (siblings == null) {
            return "economy.server_shop.admin.parent_missing";
        }
        if (slot < 0 || slot > 53) {
            return "economy.server_shop.admin.invalid_slot";
        }
        if (slot == 49 && !parentPath.isEmpty()) {
            return "economy.server_shop.admin.slot_reserved";
        }
        ServerShopNode node = findChild(siblings, ServerShopPath.leafId(normalized));
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        ServerShopNode occupied = findChildBySlot(siblings, slot);
        // If the node found in the target slot is the node itself, moving to its current slot
        // succeeds and changes nothing.
        if (occupied != null && occupied != node) {
            return "economy.server_shop.admin.slot_occupied";
        }
        // Only the slot number changes; the node keeps its place in the sibling list.
        node.setSlot(slot);
        return null;
    }

    /**
     * The parent list is resolved first and then searched for the leaf id. Removing a category
     * drops its whole subtree with it.
     */
    public String removeNode(String path) {
        String normalized = ServerShopPath.normalize(path);
        if (normalized.isEmpty()) {
            return "economy.server_shop.admin.node_missing";
        }
        String parentPath = ServerShopPath.parentPath(normalized);
        List<ServerShopNode> siblings = resolveChildren(parentPath);
        if (siblings == null) {
            return "economy.server_shop.admin.parent_missing";
        }
        ServerShopNode node = findChild(siblings, ServerShopPath.leafId(normalized));
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        siblings.remove(node);
        return null;
    }

    /**
     * Only the display's item id and count change. The traded item and the display name stay as
     * they were, so the icon can differ from what is bought or sold.
     */
    public String setIcon(String path, ItemStack item) {
        ServerShopNode node = requireNode(path);
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        if (item == null || item.isEmpty()) {
            return "economy.server_shop.admin.hold_item";
        }
        String itemId = item.getItem().builtInRegistryHolder().key().location().toString();
        node.getDisplay().setItemId(itemId);
        node.getDisplay().setCount(item.getCount());
        return null;
    }

    public String setName(String path, String name) {
        ServerShopNode node = requireNode(path);
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        if (name == null || name.isBlank()) {
            return "economy.server_shop.admin.name_blank";
        }
        node.getDisplay().setName(name);
        return null;
    }

    /**
     * The lore is passed on unchecked. Unlike setName, a null or empty list is not rejected here.
     */
    public String setLore(String path, List<String> lore) {
        ServerShopNode node = requireNode(path);
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        node.getDisplay().setLore(lore);
        return null;
    }

    public String clearLore(String path) {
        ServerShopNode node = requireNode(path);
        if (node == null) {
            return "economy.server_shop.admin.node_missing";
        }
        node.getDisplay().clearLore();
        return null;
    }

    /**
     * Only negative prices are rejected. Mode rules are not checked again, so setting 0 on a
     * BUY_ONLY offer is accepted here and reported later by validate.
     */
    public String setBuyPrice(String path, long price) {
        ServerShopOfferNode offer = requireOffer(path);
        if (offer == null) {
            return "economy.server_shop.admin.offer_missing";
        }
        if (price < 0L) {
            return "economy.server_shop.admin.negative_prices";
        }
        offer.setBuyPrice(price);
        return null;
    }

    /**
     * Same rule as setBuyPrice. Setting 0 on a SELL_ONLY offer is accepted here and flagged only
     * by validate.
     */
    public String setSellPrice(String path, long price) {
        ServerShopOfferNode offer = requireOffer(path);
        if (offer == null) {
            return "economy.server_shop.admin.offer_missing";
        }
        if (price < 0L) {
            return "economy.server_shop.admin.negative_prices";
        }
        offer.setSellPrice(price);
        return null;
    }

    /**
     * Prices are not checked against the new mode. Switching to SELL_ONLY while sellPrice is 0
     * succeeds here and fails in validate.
     */
    public String setMode(String path, ServerShopMode mode) {
        ServerShopOfferNode offer = requireOffer(path);
        if (offer == null) {
            return "economy.server_shop.admin.offer_missing";
        }
        if (mode == null) {
            return "economy.server_shop.admin.invalid_mode";
        }
        offer.setMode(mode);
        return null;
    }

    /**
     * Sets the traded count and the display count together, so they match again even if setIcon
     * earlier gave the icon a different count.
     */
    public String setAmount(String path, int amount) {
        ServerShopOfferNode offer = requireOffer(path);
        if (offer == null) {
            return "economy.server_shop.admin.offer_missing";
        }
        if (amount <= 0) {
            return "economy.server_shop.admin.amount_positive";
        }
        offer.getItem().setCount(amount);
        offer.getDisplay().setCount(amount);
        return null;
    }

    /**
     * Tree errors are collected first and the rows check comes last. Rows must be 6 because slots
     * are checked against the range 0 to 53.
     */
    public ServerShopValidationResult validate() {
        ServerShopValidationResult result = new ServerShopValidationResult();
        validateChildren("", rootEntries(), false, result);
        if (definition.getRows() != 6) {
            result.addError("economy.server_shop.validation.rows_invalid", "`rows` must be exactly 6.");
        }
        return result;
    }

    /**
     * Mutators use a null result to mean a missing parent, where entries would give an empty list.
     * A returned list is the live list that callers add to or remove from.
     */
    private List<ServerShopNode> resolveChildren(String parentPath) {
        String normalized = ServerShopPath.normalize(parentPath);
        if (normalized.isEmpty()) {
            return rootEntries();
        }
        return findCategory(normalized).map(ServerShopCategoryNode::getEntries).orElse(null);
    }

    /**
     * Turns an empty Optional into null so mutators can use a plain null check.
     */
    private ServerShopNode requireNode(String path) {
        return findNode(path).orElse(null);
    }

    /**
     * A path that names a category gives null here, so offer-only edits report offer_missing for
     * it.
     */
    private ServerShopOfferNode requireOffer(String path) {
        ServerShopNode node = requireNode(path);
        return node instanceof ServerShopOfferNode offer ? offer : null;
    }

    /**
     * The id and slot sets are built fresh for each sibling list, so the same id or slot in
     * different categories is allowed. nested is false only for the root list, so slot 49 is
     * checked in every category below it. Errors build up in result and nothing stops the walk.
     */
    private void validateChildren(String path, List<ServerShopNode> nodes, boolean nested, ServerShopValidationResult result) {
        Set<String> ids = new HashSet<>();
        Set<Integer> slots = new HashSet<>();
        String parentPath = displayPath(path);

        for (ServerShopNode node : nodes) {
            String nodePath = currentPath(path, node.getId());
            if (node.getId() == null || node.getId().isBlank() || node.getId().contains(" ")) {
                // Errors about ids and duplicate slots name the parent, and "root" is used at the
                // top level. The other errors name the node path.
                result.addError("economy.server_shop.validation.id_invalid", "Invalid id at " + parentPath + ".", parentPath);
            }
            // The duplicate check runs even for an id already reported as invalid, so one node can
            // receive both errors.
            if (!ids.add(node.getId())) {
                result.addError("economy.server_shop.validation.duplicate_id", "Duplicate id at " + parentPath + ": " + node.getId(), parentPath, node.getId());
            }
            if (node.getDisplay().getName().isBlank()) {
                result.addError("economy.server_shop.validation.name_blank", "Blank name at " + nodePath + ".", nodePath);
            }
            if (node.getSlot() < 0 || node.getSlot() > 53) {
                result.addError("economy.server_shop.validation.slot_invalid", "Invalid slot at " + nodePath + ".", nodePath);
            }
            if (nested && node.getSlot() == 49) {
                result.addError("economy.server_shop.validation.slot_reserved", "Slot 49 is reserved for Back at " + nodePath + ".", nodePath);
            }
            // Out-of-range slots still go into the set. Two siblings at slot 60 give two
            // slot_invalid errors and one duplicate_slot error.
            if (!slots.add(node.getSlot())) {
                result.addError("economy.server_shop.validation.duplicate_slot", "Duplicate slot at " + parentPath + ": " + node.getSlot(), parentPath, node.getSlot());
            }
            if (node.getDisplay().toItemStack().isEmpty()) {
                result.addError("economy.server_shop.validation.icon_invalid", "Invalid icon item at " + nodePath + ".", nodePath);
            }

            if (node instanceof ServerShopCategoryNode category) {
                // Recursing here means each category's subtree is checked before the next sibling.
                validateChildren(nodePath, category.getEntries(), true, result);
            } else if (node instanceof ServerShopOfferNode offer) {
                // Mode and price rules are the same as in addOffer, but here every failing rule is
                // recorded instead of only the first.
                if (offer.getItem().toItemStack().isEmpty()) {
                    result.addError("economy.server_shop.validation.item_invalid", "Invalid offer item at " + nodePath + ".", nodePath);
                }
                if (offer.getBuyPrice() < 0L || offer.getSellPrice() < 0L) {
                    result.addError("economy.server_shop.validation.negative_prices", "Negative prices are not allowed at " + nodePath + ".", nodePath);
                }
                if (offer.getMode() == ServerShopMode.BUY_ONLY && offer.getBuyPrice() <= 0L) {
                    result.addError("economy.server_shop.validation.buy_only_requires_price", "BUY_ONLY requires buyPrice > 0 at " + nodePath + ".", nodePath);
                }
                if (offer.getMode() == ServerShopMode.SELL_ONLY && offer.getSellPrice() <= 0L) {
                    result.addError("economy.server_shop.validation.sell_only_requires_price", "SELL_ONLY requires sellPrice > 0 at " + nodePath + ".", nodePath);
                }
                if (offer.getMode() == ServerShopMode.BUY_SELL && offer.getBuyPrice() <= 0L && offer.getSellPrice() <= 0L) {
                    result.addError("economy.server_shop.validation.buy_sell_requires_price", "BUY_SELL requires at least one positive price at " + nodePath + ".", nodePath);
                }
            }
        }
    }

    /**
     * Builds child paths in the same slash form that findNode splits: "" and "tools" give "tools",
     * and "tools" and "pick" give "tools/pick".
     */
    private String currentPath(String parent, String id) {
        return parent == null || parent.isEmpty() ? id : parent + "/" + id;
    }

    private String displayPath(String path) {
        return path == null || path.isEmpty() ? "root" : path;
    }

    /**
     * A linear scan where the first match wins. Ids are compared exactly and with case, after any
     * normalising done by the caller.
     */
    private ServerShopNode findChild(List<ServerShopNode> nodes, String id) {
        for (ServerShopNode node : nodes) {
            if (node.getId().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The first node in list order that holds the slot wins, which is enough for mutators that
     * only need to know if the slot is taken.
     */
    private ServerShopNode findChildBySlot(List<ServerShopNode> nodes, int slot) {
        for (ServerShopNode node : nodes) {
            if (node.getSlot() == slot) {
                return node;
            }
        }
        return null;
    }

    /**
     * Trims the id and then rejects it if it is empty, has inner spaces, or has slashes, since a
     * slash would split the id into extra path segments. For example, " ore " becomes "ore", while
     * "a b" and "a/b" both return null.
     */
    private String normalizeId(String id) {
        if (id == null) {
            return null;
        }
        String trimmed = id.trim();
        if (trimmed.isEmpty() || trimmed.contains(" ") || trimmed.contains("/")) {
            return null;
        }
        return trimmed;
    }
}
