/*
 * The whole server shop as loaded from or saved to JSON: format version, menu title, row count
 * and the root entries. A fresh definition is an empty but valid shop (version 1, six rows), and
 * the JSON reader overwrites only the fields it finds.
 */
package net.Zennenix.Economy.servershop;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a server shop tree.
 */
public final class ServerShopDefinition {
    private int version = 1;
    private String title = "Server Shop";
    /**
     * The menu is always a 9x6 chest, so validation accepts only 6.
     */
    private int rows = 6;
    private final List<ServerShopNode> entries = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * The live root list; the repository adds and removes root entries on it directly.
     */
    public List<ServerShopNode> getEntries() {
        return entries;
    }
}
