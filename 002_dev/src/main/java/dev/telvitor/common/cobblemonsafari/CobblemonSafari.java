/*
 * Sets up the mod on any loader. `init` first stores the loader adapter, then loads the config,
 * then registers each listener group and the stats session listener in a fixed order, and finally
 * logs completion. `id` builds resource locations inside the mod's namespace. The `MOD_ID` and
 * `LOGGER` constants are shared with the rest of the mod.
 */
package dev.telvitor.common.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.battle.BattleGuard;
import dev.telvitor.common.cobblemonsafari.battle.FishingBattleGuard;
import dev.telvitor.common.cobblemonsafari.bounty.BountyDialogueTexts;
import dev.telvitor.common.cobblemonsafari.bounty.SafariBounties;
import dev.telvitor.common.cobblemonsafari.capture.CaptureGuard;
import dev.telvitor.common.cobblemonsafari.capture.CatchTracker;
import dev.telvitor.common.cobblemonsafari.capture.SafariBallBonus;
import dev.telvitor.common.cobblemonsafari.capture.SafariFlee;
import dev.telvitor.common.cobblemonsafari.capture.SafariMark;
import dev.telvitor.common.cobblemonsafari.capture.ThrowTracker;
import dev.telvitor.common.cobblemonsafari.command.SafariDialogueFunctions;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.credit.SafariCredit;
import dev.telvitor.common.cobblemonsafari.gate.SafariGate;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.platform.PlatformAdapter;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.spawn.Aurora;
import dev.telvitor.common.cobblemonsafari.spawn.EventDialogueTexts;
import dev.telvitor.common.cobblemonsafari.spawn.NativeSpawnRules;
import dev.telvitor.common.cobblemonsafari.spawn.SpecialSpawnCounter;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsListener;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseNameText;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point shared by every loader.
 */
public final class CobblemonSafari {

    public static final String MOD_ID = "cobblemon_safari";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CobblemonSafari() {}

    /**
     * Must run once, with the loader's adapter, before anything that reads `Platform` or the
     * config. Registration order matters where listeners on the same event depend on each other,
     * as the `SpecialSpawnCounter` note below shows.
     */
    public static void init(PlatformAdapter adapter) {
        // The adapter is set before the config load and every registration, so any of them that go
        // through `Platform` already see it.
        Platform.set(adapter);
        // The config is loaded before any listener is registered, so listeners that read settings
        // have values from their first event.
        SafariConfigManager.load();
        CaptureGuard.register();
        ThrowTracker.register();
        CatchTracker.register();
        SafariFlee.register();
        BattleGuard.register();
        FishingBattleGuard.register();
        NativeSpawnRules.register();
        Aurora.register();
        SafariBallBonus.register();
        SafariCredit.register();
        SafariGate.register();
        SafariPoints.register();
        SafariBounties.register();
        SafariMark.register();
        // After SafariMark, whose capture listener reads the roaming entry that this one drops.
        SpecialSpawnCounter.register();
        SafariDialogueFunctions.register();
        RestHouseNameText.register();
        BountyDialogueTexts.register();
        EventDialogueTexts.register();
        SafariSessionManager.addListener(new SafariStatsListener());
        SafariAdvancements.register();
        LOGGER.info("Cobblemon Safari initialised");
    }

    /**
     * Builds an id in the mod's namespace; for example, `id("safari_event")` gives
     * `cobblemon_safari:safari_event`.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
