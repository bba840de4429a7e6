// Stand-in for Brigadier's LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String name;

    /**
     * Public here, whereas Brigadier's constructor is protected and callers use its static literal
     * method.
     */
    public LiteralArgumentBuilder(String name) {
        this.name = name;
    }

    @Override
    public LiteralCommandNode<S> build() {
        return withChildren(new LiteralCommandNode<>(name, requirement, command));
    }
}
