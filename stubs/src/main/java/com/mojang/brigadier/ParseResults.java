// Stand-in for brigadier's ParseResults (not served here): plain behaviour, only what the dispatcher needs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Either the context of the executable command the input resolved to, or why it did not resolve. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandSyntaxException exception) {
        this.context = context;
        this.exception = exception;
    }

    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getException() { return exception; }
}
