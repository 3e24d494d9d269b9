/*
 * Session listener that writes each catch and each finished hunt into the player's world-saved
 * record and marks the store dirty. It then mirrors the matching vanilla statistics and sends the
 * updated stats to the player's client.
 */
package dev.telvitor.common.cobblemonsafari.stats;

import dev.telvitor.common.cobblemonsafari.dex.SafariDex;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.session.CatchRecord;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionListener;
import dev.telvitor.common.cobblemonsafari.session.SessionEndReason;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;

import net.minecraft.server.level.ServerPlayer;

/**
 * Records every hunt's results into the world-saved {@link SafariStatsStore}
 * and the mirrored vanilla statistics.
 */
public final class SafariStatsListener implements SafariSessionListener {

    @Override
    public void onCatch(ServerPlayer player, SafariSession session, CatchRecord record) {
        SafariStatsStore store = SafariStatsStore.get(player.getServer());
        PlayerSafariStats stats = store.getOrCreate(player.getUUID());
        // The name is overwritten on every event, so the record keeps the most recent profile
        // name.
        stats.setName(player.getGameProfile().getName());

        boolean newSpecies = stats.addCatch(record.speciesId(), record.shiny());
        store.setDirty();

        // Only a species the player has never caught before counts toward the session's new
        // species and triggers a Dex resend.
        if (newSpecies) {
            session.addNewSpecies();
            SafariDex.sendTo(player);
        }

        SafariStatistics.increment(player, SafariStatistics.POKEMON_CAUGHT);

        if (record.shiny()) {
            SafariStatistics.increment(player, SafariStatistics.SHINY_CAUGHT);
        }

        // A catch is special when its species id string equals the resource id of one of today's
        // featured species, so both must use the same namespace:path form.
        boolean special = FeaturedRotation.today(player.getServer()).stream()
                .anyMatch(featured -> featured.species().getResourceIdentifier().toString().equals(record.speciesId()));

        if (special) {
            SafariStatistics.increment(player, SafariStatistics.SPECIALS_CAUGHT);
        }

        SafariNetwork.sendStats(player);
    }

    @Override
    public void onEnd(ServerPlayer player, SafariSession session, SessionEndReason reason) {
        SafariStatsStore store = SafariStatsStore.get(player.getServer());
        PlayerSafariStats stats = store.getOrCreate(player.getUUID());
        stats.setName(player.getGameProfile().getName());

        stats.addFinishedSession(session.catches().size(), session.ticksUsed());
        store.setDirty();

        // HUNTS is bumped for every end reason. TIME_HUNTED goes through add, which skips a hunt
        // with zero ticks used, and BEST_HUNT only ever rises.
        SafariStatistics.increment(player, SafariStatistics.HUNTS);
        SafariStatistics.add(player, SafariStatistics.TIME_HUNTED, session.ticksUsed());
        SafariStatistics.raise(player, SafariStatistics.BEST_HUNT, session.catches().size());

        SafariNetwork.sendStats(player);
    }
}
