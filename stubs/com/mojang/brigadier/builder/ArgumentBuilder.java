// Stand-in for Brigadier's ArgumentBuilder: what literal and argument builders share.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public abstract class ArgumentBuilder<S, B extends ArgumentBuilder<S, B>> {

    protected Predicate<S> requirement = source -> true;
    protected ToIntFunction<CommandContext<S>> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** Only a source that passes may use, or see, the node. */
    public B requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    /**
     * Takes a ToIntFunction rather than Brigadier's Command, so a command here cannot throw the
     * checked CommandSyntaxException.
     */
    public B executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return self();
    }

    public B then(ArgumentBuilder<S, ?> child) {
        children.add(child.build());
        return self();
    }

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N withChildren(N node) {
        node.children.addAll(children);
        return node;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
