package dev.telvitor.common.cobblemonsafari.structure;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The Safari's rest-house clerks: one stationary clerk per built rest house, standing in the clerk
 * column by the door just under the rest area's roof. Clerks are spawned and maintained programmatically
 * here.
 */
public final class RestHouseClerk {

    /** The tag stamped on every clerk this manager spawns - identifies and dedupes its own work. */
    public static final String CLERK_TAG = "cobblemon_safari.rest_house_clerk";

    private static final ResourceLocation CLERK_CLASS = CobblemonSafari.id("safari_clerk");

    /**
     * Checked every 100 ticks, about five seconds at the normal 20 ticks per second; the counter
     * is static, so it is shared by every server run in this process.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;
    private static final int MAX_ROOF_DEPTH = 6;
    private static final int MIN_HEADROOM = 2;

    private static int ticks;

    private RestHouseClerk() {
    }

    public static void tick(MinecraftServer server) {
        if (++ticks < CHECK_INTERVAL_TICKS) {
            return;
        }
        ticks = 0;
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            return;
        }
        for (RestHouses.HouseSite site : RestHouses.sites()) {
            if (site.built()) {
                maintain(safari, site.x(), site.z());
            }
        }
    }

    /** Slowly re-asserts this manager's one clerk: culls duplicates and respawns a missing one, both only on entity-ticking columns. */
    private static void maintain(ServerLevel level, int centerX, int centerZ) {
        Direction facing = RestHouses.doorFacing(centerX, centerZ);
        BlockPos column = RestHouseBuilder.clerkColumn(centerX, centerZ, facing);
        // only act on columns that are entity-ticking
        if (!level.isPositionEntityTicking(column)) {
            return;
        }
        // Searches a 21 by 21 block square centred on the site through the full build height; the
        // +1 on the max side covers the whole block at centre + 10.
        int half = RestHouses.HALF_SIZE;
        AABB house = new AABB(
                centerX - half, level.getMinBuildHeight(), centerZ - half,
                centerX + half + 1, level.getMaxBuildHeight(), centerZ + half + 1);
        List<NPCEntity> clerks = level.getEntitiesOfClass(NPCEntity.class, house,
                npc -> npc.getTags().contains(CLERK_TAG));
        // keep the first clerk found and discard any duplicates
        for (int i = 1; i < clerks.size(); i++) {
            clerks.get(i).discard();
        }
        // Any clerk that survived the cull means nothing is spawned this round.
        if (!clerks.isEmpty()) {
            return;
        }
        BlockPos feet = floorUnderRoof(level, column);
        if (feet != null) {
            spawn(level, feet, facing);
        }
    }

    /**
     * The standing position right under the rest area's roof at this column: below the roof (the top
     * MOTION_BLOCKING block) there must be air down to a floor, with enough air above the floor for a
     * clerk. {@code null} if the column does not line up that way.
     */
    @Nullable
    private static BlockPos floorUnderRoof(ServerLevel level, BlockPos column) {
        // The heightmap gives the first y above the topmost motion-blocking block, so roofAir - 1
        // is the roof's top block.
        int roofAir = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        int y = roofAir - 1;
        // walk down through the roof (bounded - a roof thicker than a few blocks is not a house)
        int scanLimit = roofAir - 1 - MAX_ROOF_DEPTH;
        // Checks at most MAX_ROOF_DEPTH blocks. For example, roofAir 71 scans y 70 down to 65 and
        // stops at 64.
        while (y > scanLimit && !level.getBlockState(column.atY(y)).isAir()) {
            y--;
        }
        // Rejects a column whose top block is already air, or whose roof is still solid when the
        // scan stops.
        if (y == roofAir - 1 || !level.getBlockState(column.atY(y)).isAir()) {
            return null;
        }
        // y is the highest air under the roof: count the air downward to the floor
        int headroom = 0;
        int check = y;
        // Stops at the first solid block, which is the floor, or at the bottom of the world.
        while (check > level.getMinBuildHeight() && level.getBlockState(column.atY(check)).isAir()) {
            headroom++;
            check--;
        }
        return headroom >= MIN_HEADROOM ? column.atY(check + 1) : null;
    }

    private static void spawn(ServerLevel level, BlockPos feet, Direction facing) {
        NPCClass npcClass = NPCClasses.getByIdentifier(CLERK_CLASS);
        if (npcClass == null) {
            CobblemonSafari.LOGGER.error("NPC class {} is missing; rest house at {} has no clerk", CLERK_CLASS, feet.toShortString());
            return;
        }
        NPCEntity clerk = new NPCEntity(level);
        float yaw = facing.toYRot();
        // The +0.5 centres the clerk on the block.
        clerk.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, yaw, 0);
        clerk.setYHeadRot(yaw);
        clerk.setNpc(npcClass);
        clerk.initialize(1);
        // The tag is added before the clerk joins the world, so the next maintain pass counts it.
        clerk.addTag(CLERK_TAG);
        level.addFreshEntity(clerk);
    }

    /**
     * Whether damage to this entity should be cancelled: every source except the void and /kill is
     * cancelled for anything tagged as a clerk.
     */
    public static boolean shouldCancelDamage(Entity entity, DamageSource source) {
        // The void and /kill still go through, so a clerk can always be removed.
        return entity.getTags().contains(CLERK_TAG)
                && !source.is(DamageTypes.GENERIC_KILL)
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }
}
