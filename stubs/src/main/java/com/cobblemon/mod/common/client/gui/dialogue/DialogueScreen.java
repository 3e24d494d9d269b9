// Stand-in for the Pokémon mod's DialogueScreen: an NPC dialogue page with its answer options, one under another.
package com.cobblemon.mod.common.client.gui.dialogue;

import com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueOptionWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;

public class DialogueScreen extends Screen {
    private static final int OPTION_WIDTH = 120;
    private static final int OPTION_HEIGHT = 20;
    private static final int OPTION_STEP = 22;

    private final List<Component> answers;
    private final List<DialogueOptionWidget> dialogueOptionWidgets = new ArrayList<>();

    public DialogueScreen(Component title, List<Component> answers) {
        super(title);
        this.answers = answers;
    }

    /** The answer options, one under another from the middle of the screen down. */
    @Override
    protected void init() {
        dialogueOptionWidgets.clear();
        int x = (width - OPTION_WIDTH) / 2;
        for (int i = 0; i < answers.size(); i++) {
            dialogueOptionWidgets.add(addRenderableWidget(new DialogueOptionWidget(this, answers.get(i), true,
                    x, height / 2 + i * OPTION_STEP, OPTION_WIDTH, OPTION_HEIGHT)));
        }
    }

    public List<DialogueOptionWidget> getDialogueOptionWidgets() { return dialogueOptionWidgets; }

    /** True when the page waits for an answer (its options are shown). */
    public boolean renderInput() { return !answers.isEmpty(); }
}
