/*
 * Helpers for the slash-separated paths that address shop nodes, such as "food/bread". The root
 * is the empty path; every path handed in is normalized first, so "/food/" and " food " both mean
 * "food".
 */
package net.Zennenix.Economy.servershop;

/**
 * Path utilities for server shop nodes.
 */
public final class ServerShopPath {
    private ServerShopPath() {
    }

    /**
     * Null or blank gives ""; spaces and slashes at either end are removed, inner ones are kept.
     */
    public static String normalize(String path) {
        if (path == null) {
            return "";
        }
        int start = 0;
        int end = path.length();
        while (start < end && isEdge(path.charAt(start))) {
            start++;
        }
        while (end > start && isEdge(path.charAt(end - 1))) {
            end--;
        }
        return path.substring(start, end);
    }

    /**
     * "" and "food" give "food"; "food" and "bread" give "food/bread".
     */
    public static String childPath(String parent, String id) {
        String normalizedParent = normalize(parent);
        String normalizedId = normalize(id);
        return normalizedParent.isEmpty() ? normalizedId : normalizedParent + "/" + normalizedId;
    }

    /**
     * "food/bread" gives "food"; a root entry such as "food" gives "".
     */
    public static String parentPath(String path) {
        String normalized = normalize(path);
        int index = normalized.lastIndexOf('/');
        return index < 0 ? "" : normalize(normalized.substring(0, index));
    }

    /**
     * The last segment: "food/bread" gives "bread", "food" gives "food".
     */
    public static String leafId(String path) {
        String normalized = normalize(path);
        return normalized.substring(normalized.lastIndexOf('/') + 1);
    }

    private static boolean isEdge(char c) {
        return c == '/' || Character.isWhitespace(c);
    }
}
