package dev.telvitor.common.cobblemonsafari.session;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * One catch made during a session, kept for the recap.
 *
 * <p>The display name is stored as a translation key rather than formatted text,
 * so the recap renders in the viewer's language.
 *
 * @param speciesId the caught species identifier
 * @param translationKey the species translation key
 * @param shiny whether the catch was a shiny
 */
public record CatchRecord(String speciesId, String translationKey, boolean shiny) {
    /** @return the Pokémon's display name for this catch, starred when shiny */
    public Component displayName() {
        Component name = Component.translatable(translationKey);
        // The star is literal text appended after the translated name, so it is the same in every
        // language.
        return shiny ? Component.empty().append(name).append("★") : name;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("species", speciesId);
        // The translation key is stored under "name". Renaming either tag key breaks records that
        // are already saved.
        tag.putString("name", translationKey);
        tag.putBoolean("shiny", shiny);
        return tag;
    }

    @Nullable
    static CatchRecord load(CompoundTag tag) {
        String species = tag.getString("species");
        // A missing species tag reads as an empty string. Such an entry yields null, which the
        // caller skips.
        if (species.isEmpty()) return null;
        return new CatchRecord(species, tag.getString("name"), tag.getBoolean("shiny"));
    }
}
