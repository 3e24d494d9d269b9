// Stand-in for the Pokémon mod's PlayerSpawner: the spawner that spawns wild Pokémon around one player, on a timer, through its influences.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonGameRules;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class PlayerSpawner implements Spawner {
    /**
     * The pause between spawning passes is fixed at 20 ticks in this stub, whereas Cobblemon takes
     * it from the ticksBetweenSpawns setting of its config.
     */
    private static final int TICKS_BETWEEN_SPAWNS = 20;
    private static final int ZONE_SIZE = 16;
    /** The rarity buckets and their chances in percent. */
    private static final Map<String, Float> BUCKETS = new LinkedHashMap<>();

    static {
        // These bucket chances are fixed in this stub; Cobblemon reads the rarity buckets and
        // their weights from its spawner config.
        BUCKETS.put("common", 93.8F);
        BUCKETS.put("uncommon", 5F);
        BUCKETS.put("rare", 1F);
        BUCKETS.put("ultra-rare", 0.2F);
    }

    private final ServerPlayer player;
    private final List<SpawningInfluence> influences = new ArrayList<>();
    private float maxPokemonPerChunk = Cobblemon.INSTANCE.getConfig().getPokemonPerChunk();
    private float tickTimerMultiplier = 1F;
    private float ticksUntilNextSpawn = TICKS_BETWEEN_SPAWNS;

    public PlayerSpawner(ServerPlayer player) { this.player = player; }

    @Override public String getName() { return "player-" + player.getUUID(); }

    public UUID getUuid() { return player.getUUID(); }

    public ServerPlayer getPlayer() { return player; }

    @Override public List<SpawningInfluence> getInfluences() { return influences; }

    @Override public float getMaxPokemonPerChunk() { return maxPokemonPerChunk; }

    @Override public void setMaxPokemonPerChunk(float max) { this.maxPokemonPerChunk = max; }

    public float getTickTimerMultiplier() { return tickTimerMultiplier; }

    /** How much faster than normal the spawner's timer runs. */
    public void setTickTimerMultiplier(float multiplier) { this.tickTimerMultiplier = multiplier; }

    /** Counts the timer down (faster with the multiplier); each time it runs out, one spawning pass runs (unless doPokemonSpawning is off). */
    public void tick() {
        MinecraftServer server = player.getServer();
        if (CobblemonGameRules.DO_POKEMON_SPAWNING != null && server != null
                && !server.getGameRules().getBoolean(CobblemonGameRules.DO_POKEMON_SPAWNING)) return;
        ticksUntilNextSpawn -= tickTimerMultiplier;
        if (ticksUntilNextSpawn > 0) return;
        ticksUntilNextSpawn = TICKS_BETWEEN_SPAWNS;
        run();
    }

    /**
     * One spawning pass: a zone at a random spot within the spawning distance of the player, its spawnable positions,
     * a bucket drawn by weight, and at the first position (in random order) below the chunk cap where details of that
     * bucket fit (the pool's and those the influences inject), one drawn by weight is spawned.
     * Returns what was spawned, or null.
     */
    public Entity run() {
        if (!(player.level() instanceof ServerLevel world)) return null;
        RandomSource random = world.getRandom();
        float distance = Cobblemon.INSTANCE.getConfig().getMaximumSpawningZoneDistanceFromPlayer();
        double angle = random.nextDouble() * Math.PI * 2;
        double away = random.nextDouble() * distance;
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * away);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * away);
        SpawnCause cause = new SpawnCause(this, player);
        SpawningZoneInput area = constrainArea(new SpawningZoneInput(cause, world, x - ZONE_SIZE / 2,
                player.getBlockY() - ZONE_SIZE / 2, z - ZONE_SIZE / 2, ZONE_SIZE, ZONE_SIZE, ZONE_SIZE));
        if (area == null) return null;
        SpawningZone zone = Cobblemon.INSTANCE.getSpawningZoneGenerator().generate(this, area);
        List<AreaSpawnablePosition> positions = new ArrayList<>(Cobblemon.INSTANCE.getAreaSpawnablePositionResolver()
                .resolve(this, SpawnablePositionCalculator.prioritizedAreaCalculators, zone));
        Collections.shuffle(positions, new Random(random.nextLong()));
        String bucket = drawBucket(random);
        for (AreaSpawnablePosition position : positions) {
            if (wildInChunk(world, position.getPosition()) >= maxPokemonPerChunk) continue;
            List<SpawnDetail> candidates = new ArrayList<>();
            for (SpawnDetail detail : CobblemonSpawnPools.WORLD_SPAWN_POOL.getDetails()) {
                if (detail.getBucket().equals(bucket) && detail.isSatisfiedBy(position)) candidates.add(detail);
            }
            for (SpawningInfluence influence : List.copyOf(influences)) {
                List<SpawnDetail> injected = influence.injectSpawns(bucket, position);
                if (injected != null) candidates.addAll(injected);
            }
            SpawnDetail chosen = drawDetail(candidates, position, random);
            if (chosen == null) continue;
            Object spawned = chosen.choose(position, bucket, SpawnSelectionData.EMPTY).complete();
            return spawned instanceof Entity entity ? entity : null;
        }
        return null;
    }

    private static String drawBucket(RandomSource random) {
        float roll = random.nextFloat() * 100F;
        for (Map.Entry<String, Float> bucket : BUCKETS.entrySet()) {
            roll -= bucket.getValue();
            if (roll < 0) return bucket.getKey();
        }
        return "common";
    }

    private static SpawnDetail drawDetail(List<SpawnDetail> candidates, AreaSpawnablePosition position, RandomSource random) {
        List<SpawnDetail> kept = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        float total = 0F;
        for (SpawnDetail detail : candidates) {
            float weight = position.getWeight(detail);
            if (weight <= 0F) continue;
            kept.add(detail);
            weights.add(weight);
            total += weight;
        }
        if (kept.isEmpty()) return null;
        float roll = random.nextFloat() * total;
        for (int i = 0; i < kept.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) return kept.get(i);
        }
        return kept.getLast();
    }

    private static int wildInChunk(ServerLevel world, BlockPos pos) {
        int minX = SectionPos.blockToSectionCoord(pos.getX()) * 16;
        int minZ = SectionPos.blockToSectionCoord(pos.getZ()) * 16;
        AABB chunk = new AABB(minX, world.getMinBuildHeight(), minZ, minX + 16, world.getMaxBuildHeight(), minZ + 16);
        return world.getEntitiesOfClass(PokemonEntity.class, chunk, entity -> entity.getPokemon().isWild()).size();
    }

    /** The zone cut to the level's build height, or null when it lies outside the level or its centre is not loaded. */
    public SpawningZoneInput constrainArea(SpawningZoneInput input) {
        ServerLevel world = input.world();
        int minY = Math.max(input.baseY(), world.getMinBuildHeight());
        int maxY = Math.min(input.baseY() + input.height(), world.getMaxBuildHeight());
        BlockPos centre = new BlockPos(input.baseX() + input.length() / 2, minY, input.baseZ() + input.width() / 2);
        if (maxY <= minY || !world.hasChunkAt(centre)) return null;
        return new SpawningZoneInput(input.cause(), world, input.baseX(), minY, input.baseZ(),
                input.length(), maxY - minY, input.width());
    }
}
