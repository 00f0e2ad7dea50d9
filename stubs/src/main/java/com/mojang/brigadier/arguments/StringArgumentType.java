// Stand-in for brigadier's StringArgumentType (not served here): plain behaviour, only the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) { this.kind = kind; }

    /** One word, up to the next space. */
    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }
    /** A quoted string, or one word. */
    public static StringArgumentType string() { return new StringArgumentType(Kind.STRING); }
    /** The rest of the input. */
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (kind) {
            case WORD: {
                String word = reader.readUnquotedString();
                // An empty word throws here, while brigadier's own word() parse returns the empty
                // string.
                if (word.isEmpty()) throw reader.error("Expected a word");
                return word;
            }
            case STRING: {
                boolean quoted = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
                String text = reader.readString();
                // An unquoted empty string also throws here, where brigadier's parse returns it as
                // an empty string.
                if (text.isEmpty() && !quoted) throw reader.error("Expected a string");
                return text;
            }
            default: {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return rest;
            }
        }
    }
}
