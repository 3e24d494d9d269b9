// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses typed lines and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line against the tree (first matching branch wins) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments, failure);
        if (node == null) {
            throw failure.exception != null ? failure.exception
                    : new CommandSyntaxException("Unknown or incomplete command", input, failure.cursor);
        }
        // Runs only the command of the node reached; Brigadier would also follow redirects and
        // forks, which this stub never looks at.
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private static final class Failure {
        CommandSyntaxException exception;
        int cursor = -1;

        void note(int at, CommandSyntaxException e) {
            if (at >= cursor) {
                cursor = at;
                exception = e;
            }
        }
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = read(child, reader);
            } catch (CommandSyntaxException e) {
                failure.note(reader.getCursor(), e);
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                failure.note(reader.getCursor(), CommandSyntaxException.create(reader, "Expected whitespace to end one argument, but found trailing data"));
                continue;
            }
            if (child instanceof ArgumentCommandNode<S, ?>) arguments.put(child.getName(), value);
            if (!reader.canRead()) {
                if (child.getCommand() != null) return child;
                failure.note(reader.getCursor(), null);
            } else {
                reader.skip();
                CommandNode<S> found = parse(child, reader, source, arguments, failure);
                if (found != null) return found;
            }
            arguments.remove(child.getName());
        }
        reader.setCursor(start);
        // Nothing here reads the rest of the line: as in Brigadier, the error is where the unparsed rest begins.
        if (failure.cursor < start) failure.note(start, CommandSyntaxException.create(reader, "Incorrect argument for command"));
        return null;
    }

    private Object read(CommandNode<S> child, StringReader reader) throws CommandSyntaxException {
        if (child instanceof LiteralCommandNode<S> literal) {
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            if (!word.equals(literal.getLiteral())) {
                reader.setCursor(start);
                throw CommandSyntaxException.create(reader, "Incorrect argument for command");
            }
            return word;
        }
        return ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode<S>) out.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode<S>)) out.add(c);
        return out;
    }

    /** Completions for the last (partial) word of the line: matching literals and the arguments' suggestion providers. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Splits at the last space, so a partial quoted argument that contains a space is cut
        // there, whereas Brigadier completes from the position its parse reached.
        int split = input.lastIndexOf(' ') + 1;
        String head = input.substring(0, split).stripTrailing();
        String partial = input.substring(split);
        List<CommandNode<S>> nodes = new ArrayList<>();
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (head.isEmpty()) {
            nodes.add(root);
        } else {
            collect(root, new StringReader(head), source, arguments, nodes);
        }
        List<String> out = new ArrayList<>();
        for (CommandNode<S> node : nodes) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode<S> literal) {
                    // This is a case-sensitive prefix test; Brigadier's literal nodes compare
                    // their suggestions in lower case.
                    if (literal.getLiteral().startsWith(partial)) out.add(literal.getLiteral());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                    Suggestions s = argument.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(partial)).join();
                    for (String one : s.getList()) if (one.startsWith(partial)) out.add(one);
                }
            }
        }
        return out;
    }

    private void collect(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, List<CommandNode<S>> out) {
        int start = reader.getCursor();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = read(child, reader);
                if (reader.canRead() && reader.peek() != ' ') continue;
                if (child instanceof ArgumentCommandNode<S, ?>) arguments.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (!reader.canRead()) {
                out.add(child);
            } else {
                reader.skip();
                collect(child, reader, source, arguments, out);
            }
        }
    }
}
