// Stand-in for brigadier's StringReader (not served here): plain behaviour, only what the argument types need.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public CommandSyntaxException error(String message) { return new CommandSyntaxException(message, string, cursor); }

    /** One word: the run of characters allowed unquoted (0-9 A-Z a-z _ - . +), stopping at any other. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** A string in double or single quotes; backslash escapes the quote and itself. */
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        char quote = peek();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\') {
                if (!canRead() || (peek() != quote && peek() != '\\')) {
                    throw error("Invalid escape sequence '" + (canRead() ? String.valueOf(peek()) : "") + "' in quoted string");
                }
                out.append(string.charAt(cursor++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        cursor = start;
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // The token comes from readUnquotedString, so "abc" fails as "Invalid integer 'abc'" and
        // "+5" gives 5. Brigadier reads only digits, '.' and '-' and reports "Expected integer"
        // for both.
        String token = readUnquotedString();
        if (token.isEmpty()) throw error("Expected integer");
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + token + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        // Same token reading as readInt, unlike brigadier.
        String token = readUnquotedString();
        if (token.isEmpty()) throw error("Expected long");
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid long '" + token + "'");
        }
    }
}
