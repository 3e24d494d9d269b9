package dev.telvitor.common.cobblemonsafari.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.credit.SafariCredit;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The ticket: right-click to redeem it for play time.
 *
 * <p>Redemption has two modes: with an active session, and when the config lets tickets extend one, it
 * tops up the running session; otherwise it goes to the player's credit.
 *
 * <p>The duration lives in a {@link CustomData} compound under {@value #DURATION_KEY}. A ticket with no
 * such key is worth the configured default.
 */
public class SafariTicketItem extends Item {

    /**
     * The {@link CustomData} key a ticket's duration is stored under, in seconds.
     */
    public static final String DURATION_KEY = "duration_seconds";

    /**
     * Identifies a ticket as the source of a redemption.
     */
    public static final String SOURCE = "cobblemon_safari:ticket";

    /**
     * The field kept under {@value #DURATION_KEY}, as a codec so the component's own codec does the
     * reading.
     */
    private static final MapCodec<Integer> DURATION_FIELD = Codec.INT.fieldOf(DURATION_KEY);

    public SafariTicketItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // On the client this yields a success that only swings the hand. Nothing is spent or
        // redeemed there.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            // The client has nothing to do: it swings the hand and waits for the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        // A failed redemption returns the stack whole.
        if (!redeem(serverPlayer, stack)) {
            // A redemption that added nothing must not eat the ticket; the action bar says why.
            return InteractionResultHolder.fail(stack);
        }

        // Creative players keep the ticket.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // False marks the server side, so the stack counts as consumed.
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A stamped ticket shows its own length; an unstamped one shows a fixed label rather than
        // the configured default.
        Component duration = customDuration(stack)
                .map(seconds -> Component.literal(Ticks.format(Ticks.fromSeconds(seconds))))
                .orElseGet(() -> Component.translatable("cobblemon_safari.item.safari_ticket.standard"));

        tooltip.add(Component.translatable("cobblemon_safari.item.safari_ticket.duration", duration)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("cobblemon_safari.item.safari_ticket.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Adds the ticket's worth to the player, in whichever mode is right. Returns whether anything was
     * added, which decides whether the stack is spent.
     */
    private boolean redeem(ServerPlayer player, ItemStack stack) {
        SafariConfig.Tickets config = SafariConfigManager.get().tickets;
        // An unstamped ticket, or one stamped with zero or less, is worth
        // config.defaultDurationSeconds.
        int requested = Ticks.fromSeconds(customDuration(stack).orElse(config.defaultDurationSeconds));
        // The least room worth spending the ticket on: the configured minimum, but never more than
        // the ticket itself. With a 60 s ticket and a 300 s minimum it needs 60 s of room. With a
        // 600 s ticket it needs 300 s, and then adds up to 600 s.
        int minted = Math.min(requested, Ticks.fromSeconds(config.minAddedSeconds));

        SafariSession session = SafariSessionManager.getSession(player);

        // With extending turned off, a ticket goes to credit even while a session runs.
        if (session != null && config.addToCurrentHunt) {
            int before = session.remainingTicks();
            // This is zero or negative when the session already sits at or past the cap; hasRoom
            // rejects both.
            int room = SafariConfigManager.maxDurationTicks() - before;

            if (!hasRoom(player, room, minted, "message.ticket_at_max")) {
                return false;
            }

            // The amount is clamped to the room. The message uses the returned total, so it
            // reports what was actually added.
            int after = SafariSessionManager.addTime(player, Math.min(requested, room));
            player.displayClientMessage(Component.translatable(
                    key("message.ticket_extended"), Ticks.format(after - before), Ticks.format(after)), true);
            return true;
        }

        // This is zero or negative when the balance already meets the credit cap.
        int room = Ticks.fromSeconds(config.maxBankedSeconds) - SafariCredit.balance(player);

        if (!hasRoom(player, room, minted, "message.credit_full")) {
            return false;
        }

        // The message shows the returned amount, not the one requested.
        int added = SafariCredit.add(player, Math.min(requested, room));
        player.displayClientMessage(Component.translatable(
                key("message.credit_added"), Ticks.format(added), Ticks.format(SafariCredit.balance(player))), true);
        return true;
    }

    /**
     * Whether redeeming here adds anything at all, and enough of it to be worth the ticket. Says in the
     * action bar why not: no room at all, or less room than the minimum.
     */
    private static boolean hasRoom(ServerPlayer player, int room, int meaningful, String fullKey) {
        // A full target gets its own message; only a partly full one quotes the room against the
        // minimum.
        if (room <= 0) {
            player.displayClientMessage(Component.translatable(key(fullKey)), true);
            return false;
        }

        if (room < meaningful) {
            player.displayClientMessage(Component.translatable(
                    key("message.ticket_too_little_room"), Ticks.format(room), Ticks.format(meaningful)), true);
            return false;
        }

        return true;
    }

    /**
     * The ticket's explicit duration, if it was stamped with one. A value of zero or less is read as
     * unstamped.
     */
    private static Optional<Integer> customDuration(ItemStack stack) {
        // A stack without the component reads as empty data, so it is unstamped.
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (custom.isEmpty()) {
            return Optional.empty();
        }

        // A missing key or a value of the wrong type gives an empty result rather than an error,
        // and the stack falls back to the default.
        return custom.read(DURATION_FIELD).result().filter(seconds -> seconds > 0);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
