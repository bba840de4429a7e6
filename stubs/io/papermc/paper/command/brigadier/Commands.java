// Stand-in for Paper's Commands: builds Brigadier nodes and registers them into the server's
// dispatcher.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

public final class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static RequiredArgumentBuilder<CommandSourceStack, String> argument(String name, StringArgumentType type) {
        // The type is dropped here, while Paper's Commands.argument hands it on to the builder.
        return new RequiredArgumentBuilder<>(name);
    }

    /** The description is what the server's help shows; the stand-in has no help. */
    public void register(LiteralCommandNode<CommandSourceStack> node, String description) {
        dispatcher.getRoot().children.add(node);
    }
}
