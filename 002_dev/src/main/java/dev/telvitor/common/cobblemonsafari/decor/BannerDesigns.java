package dev.telvitor.common.cobblemonsafari.decor;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.block.WallScreenSettings;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerSetPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class BannerDesigns {
    /** Dossier des motifs de bannière. */
    public static final String FOLDER = "block/banner/";

    /** Le motif par défaut. */
    public static final ResourceLocation DEFAULT =
        CobblemonSafari.id(FOLDER + "safari_crest");

    /** Longueur maximale d'un identifiant de motif reçu. */
    public static final int MAX_ID_LENGTH = 128;

    /** Distance maximale entre le joueur et la bannière qu'il modifie. */
    private static final double MAX_DISTANCE = 8.0;

    private BannerDesigns() {}

    /**
     * Lire un identifiant de motif reçu sur le réseau.
     *
     * <p>Seul un chemin non vide dans {@link #FOLDER} est accepté ; sinon
     * {@code null}.</p>
     */
    @Nullable
    public static ResourceLocation parse(String text) {
        // Length is checked before parsing to bound the work done on client input.
        if (text == null || text.isEmpty() || text.length() > MAX_ID_LENGTH) {
            return null;
        }
        // Text without a namespace is read with the default namespace; invalid characters give
        // null.
        ResourceLocation id = ResourceLocation.tryParse(text);
        // Any namespace is accepted, but the path must be inside FOLDER and name something after
        // it. Example: "block/banner/" alone is rejected.
        if (
            id == null ||
            !id.getPath().startsWith(FOLDER) ||
            id.getPath().length() == FOLDER.length()
        ) {
            return null;
        }
        return id;
    }

    /** Ouvrir le choix du motif pour la bannière à cette position. */
    public static void open(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        // Does nothing if the block at pos is not a Safari banner.
        if (!(level.getBlockEntity(pos) instanceof SafariBannerBlockEntity banner)) {
            return;
        }
        if (!WallScreenSettings.canEdit(player, level, pos)) {
            player.displayClientMessage(
                Component.translatable("cobblemon_safari.message.banner_locked"),
                true
            );
            return;
        }
        // The payload gets an immutable copy of the position.
        SafariNetwork.sendBannerOpen(
            player,
            new SafariBannerOpenPayload(pos.immutable(), banner.design().toString())
        );
    }

    /** Appliquer le motif reçu, avec le même contrôle d'accès qu'à l'ouverture. */
    public static void handleSet(ServerPlayer player, SafariBannerSetPayload request) {
        BlockPos pos = request.pos();
        // Measured from the block centre and compared squared, to avoid a square root: 8 blocks
        // means 64.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > MAX_DISTANCE * MAX_DISTANCE) {
            // Trop loin de la bannière : la requête est ignorée.
            return;
        }

        Level level = player.level();
        // The design is validated before touching the world, so malformed requests stop early.
        ResourceLocation design = parse(request.design());
        if (design == null) return;
        if (!(level.getBlockEntity(pos) instanceof SafariBannerBlockEntity banner)) {
            return;
        }
        // The request comes from the client, so passing the check in open proves nothing here.
        if (!WallScreenSettings.canEdit(player, level, pos)) {
            player.displayClientMessage(
                Component.translatable("cobblemon_safari.message.banner_locked"),
                true
            );
            return;
        }
        banner.setDesign(design);
    }

}
