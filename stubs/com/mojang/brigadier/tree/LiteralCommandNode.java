// Stand-in for Brigadier's LiteralCommandNode: a node matched by its own name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String name, Predicate<S> requirement, ToIntFunction<CommandContext<S>> command) {
        super(name, requirement, command, null);
    }
}
