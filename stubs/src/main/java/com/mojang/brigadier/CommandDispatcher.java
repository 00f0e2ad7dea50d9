// Stand-in for brigadier's CommandDispatcher (not served here): plain behaviour, only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal's tree under the root; a literal already registered under that name is merged. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    /**
     * Walks the tree from the root over the nodes the source may use: at each step a matching
     * literal is tried first, then each argument child in order; a branch whose rest of the input
     * does not end on an executable node is dropped and the next sibling tried. When nothing
     * resolves, the error that got furthest into the input is kept.
     */
    public ParseResults<S> parse(String input, S source) {
        try {
            return new ParseResults<>(descend(root, input, 0, source, new LinkedHashMap<>()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(null, e);
        }
    }

    /** After a node has consumed its text up to pos. */
    private CommandContext<S> walk(CommandNode<S> node, String input, int pos, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (pos >= input.length()) {
            if (node.getCommand() != null) return new CommandContext<>(source, input, args, node.getCommand());
            throw new CommandSyntaxException("Unknown or incomplete command", input, pos);
        }
        if (input.charAt(pos) != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, pos);
        }
        return descend(node, input, pos + 1, source, args);
    }

    /** Tries the node's children on the text starting at pos. */
    private CommandContext<S> descend(CommandNode<S> node, String input, int pos, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        CommandSyntaxException best = null;
        int end = input.indexOf(' ', pos);
        String token = input.substring(pos, end < 0 ? input.length() : end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(token) && child.canUse(source)) {
                try {
                    return walk(child, input, pos + token.length(), source, args);
                } catch (CommandSyntaxException e) {
                    best = further(best, e);
                }
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                StringReader reader = new StringReader(input);
                reader.setCursor(pos);
                try {
                    Object value = argument.getType().parse(reader);
                    Map<String, Object> next = new LinkedHashMap<>(args);
                    next.put(argument.getName(), value);
                    return walk(child, input, reader.getCursor(), source, next);
                } catch (CommandSyntaxException e) {
                    best = further(best, e);
                }
            }
        }
        if (best != null) throw best;
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command", input, pos + token.length());
    }

    private static CommandSyntaxException further(CommandSyntaxException best, CommandSyntaxException e) {
        return best == null || e.getCursor() > best.getCursor() ? e : best;
    }
}
