// Stand-in for the Pokémon mod's NPCEntity: a non-player character of some NPC class; talking to it opens its class's dialogue.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.npc.NPCClass;

import java.net.URI;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class NPCEntity extends PathfinderMob {
    public static final EntityType<NPCEntity> TYPE =
            EntityType.Builder.<NPCEntity>of(NPCEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).build("npc");

    private NPCClass npc;
    private int level;
    private URI texture;
    private NPCPlayerModelType modelType = NPCPlayerModelType.DEFAULT;

    public NPCEntity(Level world) { super(TYPE, world); }

    private NPCEntity(EntityType<NPCEntity> type, Level world) { super(type, world); }

    public NPCClass getNpc() { return npc; }

    public void setNpc(NPCClass npc) { this.npc = npc; }

    /** Sets the NPC up at a level (of its party, were it to battle). */
    public void initialize(int level) { this.level = level; }

    public int getLevel() { return level; }

    /** Shows the NPC with a player skin from a file. */
    public void loadTexture(URI texture, NPCPlayerModelType modelType) {
        this.texture = texture;
        this.modelType = modelType;
    }

    public URI getTexture() { return texture; }

    public NPCPlayerModelType getModelType() { return modelType; }

    /** Its custom name, else its class's first name. */
    @Override
    public Component getName() {
        if (getCustomName() == null && npc != null && !npc.getNames().isEmpty()) return npc.getNames().getFirst();
        return super.getName();
    }

    /** Talking to it opens its class's dialogue, when it has one. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        Dialogue dialogue = npc == null || npc.getDialogue() == null ? null : Dialogues.INSTANCE.getDialogues().get(npc.getDialogue());
        if (dialogue == null || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        DialogueManager.startDialogue(serverPlayer, dialogue);
        return InteractionResult.SUCCESS;
    }
}
