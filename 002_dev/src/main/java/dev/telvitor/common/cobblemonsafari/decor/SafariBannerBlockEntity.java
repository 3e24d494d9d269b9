package dev.telvitor.common.cobblemonsafari.decor;

import dev.telvitor.common.cobblemonsafari.block.SafariBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Le motif choisi pour une bannière du Safari, au sol ou au mur. */
public class SafariBannerBlockEntity extends BlockEntity {
    /** Clé NBT du motif. */
    private static final String DESIGN_KEY = "design";

    private ResourceLocation design = BannerDesigns.DEFAULT;

    public SafariBannerBlockEntity(BlockPos pos, BlockState state) {
        super(SafariBlockEntities.safariBanner(), pos, state);
    }

    /** Le motif affiché. */
    public ResourceLocation design() {
        return design;
    }

    /** Changer le motif, l'enregistrer et l'envoyer aux clients. */
    public void setDesign(ResourceLocation design) {
        this.design = design;
        setChanged();
        if (level != null) {
            // Le client reçoit le nouveau motif par le paquet de mise à jour.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Un motif absent ou illisible redevient le motif par défaut.
        ResourceLocation stored = BannerDesigns.parse(tag.getString(DESIGN_KEY));
        this.design = stored != null ? stored : BannerDesigns.DEFAULT;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString(DESIGN_KEY, design.toString());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Le motif voyage avec le tronçon chargé, pas seulement avec les mises à jour. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
