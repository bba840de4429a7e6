// Stand-in for Brigadier's CommandNode: one node of a command tree; this one is an argument that
// takes a single word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class CommandNode<S> {

    public final String name;
    public final Predicate<S> requirement;
    /** Null where the line may not end at this node. */
    public final ToIntFunction<CommandContext<S>> command;
    /** Null for a node without suggestions. */
    public final BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<Suggestions>> suggestions;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, Predicate<S> requirement, ToIntFunction<CommandContext<S>> command,
            BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<Suggestions>> suggestions) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }
}
