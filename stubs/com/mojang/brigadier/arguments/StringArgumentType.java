// Stand-in for Brigadier's StringArgumentType: a single word (the dispatcher takes the next token).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {

    private StringArgumentType() {
    }

    /**
     * Unlike Brigadier's, this type implements no ArgumentType and parses nothing.
     */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
