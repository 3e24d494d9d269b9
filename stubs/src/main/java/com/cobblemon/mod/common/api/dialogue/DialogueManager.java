// Stand-in for the Pokémon mod's DialogueManager: the dialogue each player is in; starting one shows its first page.
package com.cobblemon.mod.common.api.dialogue;

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DialogueManager {
    private static final Map<UUID, ActiveDialogue> ACTIVE = new ConcurrentHashMap<>();

    private DialogueManager() {}

    public static ActiveDialogue startDialogue(ServerPlayer player, Dialogue dialogue) {
        ActiveDialogue active = new ActiveDialogue(player, dialogue);
        ACTIVE.put(player.getUUID(), active);
        show(active);
        return active;
    }

    /** The dialogue the player is in, or null. */
    public static ActiveDialogue getActiveDialogue(ServerPlayer player) { return ACTIVE.get(player.getUUID()); }

    public static void stopDialogue(ServerPlayer player) { ACTIVE.remove(player.getUUID()); }

    /** What the dialogue screen shows: the page's lines, then its visible options, numbered. */
    public static void show(ActiveDialogue active) {
        ServerPlayer player = active.getPlayerEntity();
        for (Component line : active.lines()) player.sendSystemMessage(line);
        List<Dialogue.Option> options = active.visibleOptions();
        for (int i = 0; i < options.size(); i++) {
            player.sendSystemMessage(Component.literal("[" + (i + 1) + "] ").append(options.get(i).text().invoke(active)));
        }
        // With the client on (--client), the page reaches its player's client as the dialogue screen, as the mod's packet does.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
            List<Component> lines = active.lines();
            List<Component> answers = new ArrayList<>();
            for (Dialogue.Option option : options) answers.add(option.text().invoke(active));
            minecraft.execute(() -> minecraft.setScreen(new DialogueScreen(lines.isEmpty() ? Component.empty() : lines.getFirst(), answers)));
        }
    }
}
