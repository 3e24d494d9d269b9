package dev.telvitor.common.cobblemonsafari.structure;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the rest house staff (clerk and guide) present and in place in every built rest house.
 *
 * <p>Every few seconds each built house is checked: surplus staff are discarded, missing staff
 * are spawned, and staff that wandered off their tile are put back.
 */
public final class RestHouseStaff {
    public static final String CLERK_TAG = "cobblemon_safari.rest_house_clerk";
    public static final String GUIDE_TAG = "cobblemon_safari.rest_house_guide";

    private static final int CHECK_INTERVAL_TICKS = 100;

    /** How many solid blocks below the roof top are passed through to reach the room's air. */
    private static final int MAX_ROOF_DEPTH = 6;

    /** A tile is only worth standing on with a body's headroom over it. */
    private static final int MIN_HEADROOM = 2;

    /** How far a staff member may stray from its tile before being put back. */
    private static final double MISPLACED_DISTANCE = 1.5;

    /** Height above the stored ground coordinate from which the roof is searched downwards. */
    private static final int HOUSE_ROOF_ABOVE_GROUND = 10;

    /** Range within which a player counts as near the guide. */
    private static final double GUIDE_TALK_RANGE = 6.0;

    private record Role(String tag, ResourceLocation npcClass,
                        BiFunction<BlockPos, Direction, BlockPos> column,
                        Function<Direction, Direction> facing,
                        BooleanSupplier enabled) {
    }

    private static final List<Role> ROLES = List.of(
            // The clerk faces the same way as the door.
            new Role(CLERK_TAG, CobblemonSafari.id("safari_clerk"),
                    (centre, door) -> RestHouseBuilder.clerkColumn(centre.getX(), centre.getZ(), door),
                    d -> d, () -> true),
            // The guide is optional and takes its facing from the builder.
            new Role(GUIDE_TAG, CobblemonSafari.id("safari_guide"),
                    (centre, door) -> RestHouseBuilder.guideColumn(centre.getX(), centre.getZ(), door),
                    RestHouseBuilder::guideFacing,
                    () -> SafariConfigManager.get().restHouses.travel.guide));

    private static int ticks;

    private RestHouseStaff() {
    }

    public static void tick(MinecraftServer server) {
        // The counter is shared by all houses, so the whole check runs once every 100 ticks (five
        // seconds at the normal 20 ticks per second).
        if (++ticks < CHECK_INTERVAL_TICKS) return;
        ticks = 0;

        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) return;

        for (RestHouses.HouseSite site : RestHouses.sites()) {
            // Sites not yet built get no staff.
            if (!site.built()) continue;
            for (Role role : ROLES) maintain(safari, site, role);
        }
    }

    private static void maintain(ServerLevel level, RestHouses.HouseSite site, Role role) {
        int centerX = site.x();
        int centerZ = site.z();
        Direction door = site.facing();

        // The column this role stands in; nothing is done unless its chunk is ticking entities.
        BlockPos column = role.column().apply(new BlockPos(centerX, 0, centerZ), door);
        if (!level.isPositionEntityTicking(column)) return;

        int half = RestHouses.HALF_SIZE;
        // Integer.MIN_VALUE marks a site with no stored bound; the level's build limits are used
        // instead.
        int minY = site.minY() == Integer.MIN_VALUE ? level.getMinBuildHeight() : site.minY();
        int maxY = Math.min(site.maxY(), level.getMaxBuildHeight());
        // Block x spans x to x+1, so the +1 takes in the outer ring: a centre at x 100 covers 90
        // up to 111, 21 blocks.
        AABB house = new AABB(centerX - half, minY, centerZ - half,
                centerX + half + 1, maxY, centerZ + half + 1);

        List<NPCEntity> found = level.getEntitiesOfClass(NPCEntity.class, house,
                npc -> npc.getTags().contains(role.tag()));

        // Keep at most one of this role, none when it is disabled.
        boolean enabled = role.enabled().getAsBoolean();
        // When enabled, the first match is kept and the rest discarded; when disabled the loop
        // starts at 0, so every match goes.
        for (int i = enabled ? 1 : 0; i < found.size(); i++) found.get(i).discard();
        if (!enabled) return;

        BlockPos tile = floorUnderRoof(level, column, roofOf(level, site, column));
        if (tile == null) return;

        if (found.isEmpty()) {
            spawn(level, tile, role.facing().apply(door), role);
        } else {
            NPCEntity npc = found.get(0);
            // Squared distances are compared, so 1.5 becomes 2.25.
            if (npc.distanceToSqr(Vec3.atBottomCenterOf(tile)) > MISPLACED_DISTANCE * MISPLACED_DISTANCE) {
                place(npc, tile, role.facing().apply(door));
            }
        }
    }

    /** The roof of the house's shell — searched from the stored ground height when there is one,
     *  otherwise taken from the heightmap. */
    private static int roofOf(ServerLevel level, RestHouses.HouseSite site, BlockPos column) {
        if (site.groundY() != Integer.MIN_VALUE) return roofTop(level, column, site.groundY());
        // The heightmap gives the first free block above the surface, so one is taken off to reach
        // the top block.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                column.getX(), column.getZ()) - 1;
    }

    /**
     * The standing position under the roof: passes down through the solid roof into the air
     * below and then down to the floor. {@code null} when there is no solid roof at the top,
     * no air within {@link #MAX_ROOF_DEPTH}, or less than {@link #MIN_HEADROOM} of air.
     */
    @Nullable
    private static BlockPos floorUnderRoof(ServerLevel level, BlockPos column, int top) {
        // Walks down through solid roof blocks. With top 80, air must turn up at 74 or higher,
        // otherwise the house is left alone this round.
        int y = top;
        while (y > top - MAX_ROOF_DEPTH && !level.getBlockState(column.atY(y)).isAir()) y--;
        // An air block at the top means there is no roof here.
        if (y == top) return null;
        if (!level.getBlockState(column.atY(y)).isAir()) return null;

        int headroom = 0;
        // Counts air down to the first solid block; the floor tile is the lowest air block, not
        // the block under it.
        while (y > level.getMinBuildHeight() && level.getBlockState(column.atY(y)).isAir()) {
            headroom++;
            y--;
        }
        return headroom >= MIN_HEADROOM ? column.atY(y + 1) : null;
    }

    /** The highest non-air block from {@link #HOUSE_ROOF_ABOVE_GROUND} above the ground down. */
    private static int roofTop(ServerLevel level, BlockPos column, int groundY) {
        // Stops at groundY even if that is air, which makes floorUnderRoof give null for an empty
        // column.
        int y = groundY + HOUSE_ROOF_ABOVE_GROUND;
        while (y > groundY && level.getBlockState(column.atY(y)).isAir()) y--;
        return y;
    }

    private static void spawn(ServerLevel level, BlockPos feet, Direction facing, Role role) {
        NPCClass npcClass = NPCClasses.getByIdentifier(role.npcClass());
        if (npcClass == null) {
            CobblemonSafari.LOGGER.error("NPC class {} is missing; rest house at {} goes without it",
                    role.npcClass(), feet.toShortString());
            return;
        }

        NPCEntity npc = new NPCEntity(level);
        // Positioned and tagged before joining the level, so it appears on its tile and the next
        // check counts it.
        place(npc, feet, facing);
        npc.setNpc(npcClass);
        npc.initialize(1);
        npc.addTag(role.tag());
        level.addFreshEntity(npc);
    }

    private static void place(NPCEntity npc, BlockPos feet, Direction facing) {
        float yaw = facing.toYRot();
        npc.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, yaw, 0);
        npc.setYHeadRot(yaw);
    }

    /**
     * Whether a rest house guide is within {@link #GUIDE_TALK_RANGE} of the player.
     */
    public static boolean isNearGuide(ServerPlayer player) {
        // Any guide counts, whichever house it belongs to.
        return !player.level().getEntitiesOfClass(NPCEntity.class,
                player.getBoundingBox().inflate(GUIDE_TALK_RANGE),
                npc -> npc.getTags().contains(GUIDE_TAG)).isEmpty();
    }

    /**
     * Clerk and guide take no damage, except from the generic kill and falling out of the world.
     */
    public static boolean shouldCancelDamage(Entity entity, DamageSource source) {
        // True means the damage is cancelled; kill commands and the void still remove staff.
        return (entity.getTags().contains(CLERK_TAG) || entity.getTags().contains(GUIDE_TAG))
                && !source.is(DamageTypes.GENERIC_KILL)
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }
}
