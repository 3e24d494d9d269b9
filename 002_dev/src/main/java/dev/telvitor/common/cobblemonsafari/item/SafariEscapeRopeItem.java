package dev.telvitor.common.cobblemonsafari.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Escape Rope: right-click inside the Safari to pick a way out. What it does once used lives in
 * {@link EscapeRopeActions}; the rope itself is never spent.
 */
public class SafariEscapeRopeItem extends Item {

    public SafariEscapeRopeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client only swings the hand; the server decides and answers.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        // Outside the Safari or in a battle the rope refuses, saying why in the action bar.
        Component refusal = EscapeRopeActions.refusal(serverPlayer);
        if (refusal != null) {
            serverPlayer.displayClientMessage(refusal, true);
            return InteractionResultHolder.fail(stack);
        }

        // The cooldown is started by EscapeRopeActions once the rope actually carried the player.
        EscapeRopeActions.open(serverPlayer);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
