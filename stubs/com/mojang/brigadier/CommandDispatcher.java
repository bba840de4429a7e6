// Stand-in for Brigadier's CommandDispatcher: walks a typed line down the command tree, runs the
// command it ends at, and completes partial lines. A node whose requirement the source fails is
// never entered or offered.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<>("", source -> true, null, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    /** The command's result, or null when the line is unknown or incomplete. */
    public Integer execute(String line, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(line.trim(), source, arguments);
        return node == null || node.command == null ? null
                : node.command.applyAsInt(new CommandContext<>(source, arguments));
    }

    /** The completions of the last word of a partial line: usable literals, then suggestions. */
    public List<String> complete(String partial, S source) {
        int cut = partial.lastIndexOf(' ') + 1;
        String typed = partial.substring(cut);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(partial.substring(0, cut).trim(), source, arguments);
        List<String> completions = new ArrayList<>();
        for (CommandNode<S> child : node == null ? List.<CommandNode<S>>of() : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode) {
                if (child.name.startsWith(typed)) {
                    completions.add(child.name);
                }
            } else if (child.suggestions != null) {
                completions.addAll(child.suggestions.apply(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder(typed)).join().list());
            }
        }
        return completions;
    }

    /** The node a line leads to, or null; the words taken by arguments go into {@code arguments}. */
    private CommandNode<S> walk(String line, S source, Map<String, Object> arguments) {
        CommandNode<S> node = root;
        for (String word : line.isEmpty() ? new String[0] : line.split(" +")) {
            node = child(node, word, source, arguments);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : node.children) {
            if (child instanceof LiteralCommandNode && child.name.equals(word) && child.requirement.test(source)) {
                return child;
            }
        }
        // Only the first usable argument child takes the word, whereas Brigadier tries every
        // argument child that can parse it.
        for (CommandNode<S> child : node.children) {
            if (!(child instanceof LiteralCommandNode) && child.requirement.test(source)) {
                arguments.put(child.name, word);
                return child;
            }
        }
        return null;
    }
}
