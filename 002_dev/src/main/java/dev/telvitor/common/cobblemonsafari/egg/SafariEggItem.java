/*
 * An egg item whose hatch state lives in the stack's custom data: a species id string, a hatch
 * time in seconds and progress in seconds. create writes all three fields. inventoryTick runs on
 * the server for a player holder every 100 game ticks, adds one step of progress and calls hatch
 * when progress reaches the hatch time. hatch resolves the species, adds a level 1 Pokémon to the
 * party, marks it and shrinks the stack. If hatching fails, progress is set back to 60 seconds
 * short of the hatch time. appendHoverText reads the same fields to show the minutes left.
 */
package dev.telvitor.common.cobblemonsafari.egg;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.capture.SafariMark;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;
import dev.telvitor.common.cobblemonsafari.spawn.EggSpecies;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An egg taken from a nest. It warms in the inventory, updating the stack once per step,
 * and hatches into the player's party; if it can't hatch it keeps retrying.
 */
public class SafariEggItem extends Item {

    /**
     * These tag keys are shared by create, inventoryTick, hatch and appendHoverText, and existing
     * stacks already store data under them.
     */
    private static final String SPECIES_FIELD = "species";
    private static final String PROGRESS_FIELD = "progress";
    private static final String HATCH_FIELD = "hatch";

    /**
     * 100 game ticks equal the 5 seconds in STEP_SECONDS at 20 ticks per second. Progress is
     * counted in seconds, so the two constants must change together.
     */
    private static final int STEP_TICKS = 100;
    private static final int STEP_SECONDS = 5;
    // Seconds of progress rolled back when the egg can't hatch yet.
    private static final int NO_ROOM_RETRY_SECONDS = 60;
    // Level hatched Pokémon start at.
    private static final int HATCH_LEVEL = 1;
    private static final int SECONDS_PER_MINUTE = 60;

    public SafariEggItem(Properties properties) {
        super(properties);
    }

    /**
     * The hatch time is stored in seconds. For example, hatchMinutes 10 stores 600.
     */
    public static ItemStack create(Species species, int hatchMinutes) {
        ItemStack stack = new ItemStack(SafariItems.safariEgg());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(SPECIES_FIELD, species.getResourceIdentifier().toString());
            tag.putInt(HATCH_FIELD, hatchMinutes * SECONDS_PER_MINUTE); // hatch time in seconds
            tag.putInt(PROGRESS_FIELD, 0);
        });
        return stack;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Progress runs only on the server, and only while a player carries the egg.
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        // The step is gated on world game time rather than a per-stack counter, so every egg
        // advances on the same tick.
        if (level.getGameTime() % STEP_TICKS != 0) return;

        SafariConfig.EggNests config = SafariConfigManager.get().events.eggNests;
        // copyTag gives a copy, so reading fields here never alters the stack. Writes go through
        // CustomData.update below.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing or zero hatch field falls back to the current config. That value is then
        // written back and fixed on the stack.
        int hatch = data.getInt(HATCH_FIELD) > 0 ? data.getInt(HATCH_FIELD) : config.hatchMinutes * SECONDS_PER_MINUTE;
        // With a warming ability and hatchSpeedMultiplier 1.5, a step is round(7.5) = 8 seconds
        // instead of 5.
        int step = isWarmed(player, config) ? (int) Math.round(STEP_SECONDS * config.hatchSpeedMultiplier) : STEP_SECONDS;
        int progress = data.getInt(PROGRESS_FIELD) + step;

        // Example: hatch 600, progress 596 plus a 5-second step gives 601, so hatching is
        // attempted.
        if (progress >= hatch) {
            if (hatch(player, stack, data)) return;
            // Couldn't hatch (full party or no species): roll back a minute and try again then.
            progress = Math.max(0, hatch - NO_ROOM_RETRY_SECONDS);
        }

        // The lambda below needs an effectively final copy of progress.
        int saved = progress;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(PROGRESS_FIELD, saved);
            tag.putInt(HATCH_FIELD, hatch); // lock the hatch time even if config changes later
        });
    }

    /** Any party member with one of the configured abilities speeds up hatching. */
    private static boolean isWarmed(ServerPlayer player, SafariConfig.EggNests config) {
        // An empty ability list returns false without scanning the party.
        if (config.hatchSpeedAbilities.isEmpty()) return false;
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            // Ability names are compared in lower case, so config entries match regardless of
            // case.
            String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
            for (String wanted : config.hatchSpeedAbilities) {
                if (ability.equals(wanted.toLowerCase(Locale.ROOT))) return true;
            }
        }
        return false;
    }

    /** @return {@code true} once the egg is consumed, {@code false} to keep counting down */
    private static boolean hatch(ServerPlayer player, ItemStack stack, CompoundTag data) {
        // The stored species is tried first. The fallback draw is not saved to the stack, so each
        // retry can draw a different species.
        Species species = speciesOf(data);
        // Eggs without a valid species roll one from the nest pool at hatch time.
        if (species == null) species = EggSpecies.draw(player.getRandom());
        if (species == null) return false; // no allowed nest species — keep the egg

        PokemonProperties properties = new PokemonProperties();
        properties.setSpecies(species.getResourceIdentifier().toString());
        properties.setLevel(HATCH_LEVEL);

        // The Pokémon is built before the party check. If the add below fails, it is not kept and
        // the egg stays.
        Pokemon pokemon = properties.create(player);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // A false result from party.add, such as a full party, leaves the egg in place to retry.
        if (!party.add(pokemon)) return false;

        // The mark is applied only after the Pokémon is in the party, and before the egg is
        // consumed.
        SafariMark.markHatched(pokemon);
        // Only one egg of the stack is consumed per hatch.
        stack.shrink(1);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TURTLE_EGG_HATCH, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.sendSystemMessage(Component.translatable("cobblemon_safari.egg.hatched",
                pokemon.getSpecies().getTranslatedName().copy().withStyle(ChatFormatting.GOLD)));
        CobblemonSafari.LOGGER.debug("Safari egg of {} hatched for {}",
                species.getResourceIdentifier(), player.getGameProfile().getName());
        return true;
    }

    @Nullable
    private static Species speciesOf(CompoundTag data) {
        // Returns null when the field is missing or not a string, when it can't be parsed, or when
        // no species has that identifier.
        if (!data.contains(SPECIES_FIELD, Tag.TAG_STRING)) return null;
        ResourceLocation id = ResourceLocation.tryParse(data.getString(SPECIES_FIELD));
        return id == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(id);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int hatch = data.getInt(HATCH_FIELD);
        if (hatch <= 0) return; // no hatch time stored

        // Minutes are rounded up. For example, 61 seconds left gives (61+59)/60 = 2 minutes; 60 or
        // fewer seconds gives 1, which shows the "soon" line.
        int left = Math.max(0, hatch - data.getInt(PROGRESS_FIELD));
        int minutes = (left + SECONDS_PER_MINUTE - 1) / SECONDS_PER_MINUTE;
        Component line = minutes <= 1
                ? Component.translatable("cobblemon_safari.egg.tooltip.soon")
                : Component.translatable("cobblemon_safari.egg.tooltip.minutes", minutes);
        tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
    }
}
