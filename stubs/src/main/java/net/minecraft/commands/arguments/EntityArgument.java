// Stand-in for Minecraft's EntityArgument: a player name or selector argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        boolean selector = text.startsWith("@");
        // Only bare @s, @a, @p or @r and plain names of 1 to 16 letters, digits or underscores
        // parse in this stub; Minecraft's parser also takes @e, bracketed selector arguments such
        // as @a[limit=1] and UUIDs.
        if (text.isEmpty() || selector && !text.matches("@[sapr]") || !selector && !text.matches("[A-Za-z0-9_]{1,16}")) {
            reader.setCursor(start);
            throw CommandSyntaxException.create(reader, "Invalid name or selector '" + text + "'");
        }
        if (single && text.equals("@a")) {
            reader.setCursor(start);
            throw CommandSyntaxException.create(reader, "Only one player is allowed, but the provided selector allows more than one");
        }
        return new EntitySelector(text);
    }
}
