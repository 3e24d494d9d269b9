// Stand-in for the Pokémon mod's ActiveDialogue: a dialogue a player is in, on one of its pages.
package com.cobblemon.mod.common.api.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.cobblemon.MoLangScript;

public class ActiveDialogue {
    private final ServerPlayer playerEntity;
    private final Dialogue dialogueReference;
    private Dialogue.Page currentPage;

    public ActiveDialogue(ServerPlayer playerEntity, Dialogue dialogueReference) {
        this.playerEntity = playerEntity;
        this.dialogueReference = dialogueReference;
        this.currentPage = dialogueReference.getPages().getFirst();
    }

    public ServerPlayer getPlayerEntity() { return playerEntity; }

    public Dialogue getDialogueReference() { return dialogueReference; }

    public Dialogue.Page getCurrentPage() { return currentPage; }

    public void setPage(String id) {
        Dialogue.Page page = dialogueReference.getPage(id);
        if (page != null) currentPage = page;
    }

    /** The page's lines, rendered for this dialogue. */
    public List<Component> lines() {
        List<Component> lines = new ArrayList<>();
        for (DialogueText line : currentPage.lines()) lines.add(line.invoke(this));
        return lines;
    }

    /** The page's options whose isVisible script (if any) holds. */
    public List<Dialogue.Option> visibleOptions() {
        List<Dialogue.Option> visible = new ArrayList<>();
        for (Dialogue.Option option : currentPage.options()) {
            if (option.isVisible() == null || MoLangScript.truthy(MoLangScript.run(option.isVisible(), this))) visible.add(option);
        }
        return visible;
    }

    /** Picks an option: runs its action. */
    public void choose(Dialogue.Option option) { MoLangScript.run(option.action(), this); }
}
