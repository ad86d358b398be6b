// Stand-in for Brigadier's CommandDispatcher: registers literal trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Unlike Brigadier, which builds parse results and throws "Unknown command" or a parse error,
     * this keeps the furthest error found and runs one matched command with no redirects or forks.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Failure failure = new Failure();
        CommandContext<S> context = parse(root, reader, source, new HashMap<>(), failure);
        if (context == null) {
            throw failure.error != null ? failure.error : CommandSyntaxException.of(UNKNOWN, reader);
        }
        return context.getCommand().run(context);
    }

    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Failure failure) {
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) {
                return new CommandContext<>(source, reader.getString(), arguments, node.getCommand());
            }
            failure.offer(CommandSyntaxException.of(UNKNOWN, reader), false);
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                failure.offer(CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data", reader), true);
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.orderedChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                Map<String, Object> next = arguments;
                if (child instanceof ArgumentCommandNode) {
                    next = new HashMap<>(arguments);
                    next.put(child.getName(), value);
                }
                // The first child branch that reaches an executable node wins, whereas Brigadier
                // parses every matching child and keeps the best result.
                CommandContext<S> result = parse(child, reader, source, next, failure);
                if (result != null) {
                    return result;
                }
            } catch (CommandSyntaxException e) {
                failure.offer(e, child instanceof ArgumentCommandNode);
            }
        }
        reader.setCursor(start);
        failure.offer(CommandSyntaxException.of(UNKNOWN, reader), false);
        return null;
    }

    private static final class Failure {
        CommandSyntaxException error;
        boolean specific;

        void offer(CommandSyntaxException e, boolean fromArgument) {
            if (error == null || e.getCursor() > error.getCursor()
                    || (e.getCursor() == error.getCursor() && fromArgument && !specific)) {
                error = e;
                specific = fromArgument;
            }
        }
    }
}
