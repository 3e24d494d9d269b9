// Stand-in for Minecraft's EntitySelector: a parsed player name or @s/@p/@r/@a, resolved against the source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves the parsed text against the online players and throws "No player was found" when the
 * list would be empty, so every returned list holds at least one player.
 */
public record EntitySelector(String text) {
    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.getEntity() instanceof ServerPlayer self) found.add(self); }
            case "@a" -> found.addAll(online);
            case "@p" -> {
                // The nearest player to the source: itself for a player, else the world spawn's nearest (the console's place).
                if (source.getEntity() instanceof ServerPlayer self) found.add(self);
                else {
                    BlockPos spawn = source.getServer().overworld().getSharedSpawnPos();
                    online.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5)))
                            .ifPresent(found::add);
                }
            }
            case "@r" -> { if (!online.isEmpty()) found.add(online.get(new java.util.Random().nextInt(online.size()))); }
            default -> {
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(text);
                if (named != null) found.add(named);
            }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found", null, -1);
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() > 1) throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", null, -1);
        return found.getFirst();
    }
}
