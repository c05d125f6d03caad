// Stand-in for Brigadier's dispatcher: the command tree, running a typed line against it, and completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    /** Adds the command under the root; a command of the same name is merged into the one there. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Runs a line (words parted by single spaces) as the source: each word picks a child the source may use, a
     * literal of that name or else an argument that parses it; the node reached last must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = walk(root, input.split(" ", -1), input, source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("No command ends here", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the last word of the line (what follows the last space), from the children the source may
     * use of the node the words before it reach: literal names and the arguments' suggestion providers. Only those
     * that start with the part already typed are kept; none when the words before do not parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        String typed = input.substring(start).toLowerCase(Locale.ROOT);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<String> texts = new ArrayList<>();
        try {
            String[] before = start == 0 ? new String[0] : input.substring(0, start - 1).split(" ", -1);
            CommandNode<S> node = walk(root, before, input, source, arguments);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child.isLiteral()) {
                    texts.add(child.getName());
                } else if (child.getSuggestions() != null) {
                    texts.addAll(child.getSuggestions().getSuggestions(context, new SuggestionsBuilder())
                            .join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        texts.removeIf(text -> !text.toLowerCase(Locale.ROOT).startsWith(typed));
        return CompletableFuture.completedFuture(new Suggestions(texts));
    }

    /** Follows the words down from the node, filling in the arguments; fails at the first word no child takes. */
    private CommandNode<S> walk(CommandNode<S> node, String[] words, String input, S source,
                                Map<String, Object> arguments) throws CommandSyntaxException {
        int cursor = 0;
        for (String word : words) {
            node = step(node, word, source, arguments, input, cursor);
            cursor += word.length() + 1;
        }
        return node;
    }

    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments,
                                String input, int cursor) throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral() && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException refused = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                refused = new CommandSyntaxException(e.getMessage(), input, cursor);
            }
        }
        if (refused != null) {
            throw refused;
        }
        throw new CommandSyntaxException(node == root ? "No such command"
                : "No command takes this word", input, cursor);
    }
}
