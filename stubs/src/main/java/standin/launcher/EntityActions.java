// Launcher part (stands in for the vanilla locate and damage commands, a player looking around, and a player using or hitting an entity): console actions.
package standin.launcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * What is around a player, and a player using an entity:
 * <ul>
 * <li>{@code near <player> [<radius>]}: the biome the player stands in, then the entities within the radius
 * (64 by default), nearest first: wild Pokémon with species, level, shininess, glow and tags;</li>
 * <li>{@code locate biome <biome> <player>}: the nearest column of that biome to the player, in their level, as
 * the vanilla command finds it (in 32-block steps, up to 6400 blocks away);</li>
 * <li>{@code interact <player> <entity type>}: the player walks up to the nearest entity of that type within 64
 * blocks and uses it with their main hand;</li>
 * <li>{@code hit <player> <entity type>}: the player walks up to the nearest entity of that type within 64 blocks and
 * hits it (a left click: player-attack damage with the player as attacker, through the loaders' damage events);</li>
 * <li>{@code hurt <player> <entity type> <amount> [<damage type>]}: damage (generic by default) reaches the nearest
 * entity of that type within 64 blocks of the player (the loaders' damage events may refuse it).</li>
 * </ul>
 */
final class EntityActions {
    private EntityActions() {}

    static void register(Console console) {
        console.register("near", "<player> [<radius>]", call -> {
            ServerPlayer player = call.player(0);
            int radius = call.has(1) ? call.intArg(1) : 64;
            call.print(player.getName().getString() + " is at " + at(player.blockPosition()) + " in "
                    + biome(player.serverLevel().getBiome(player.blockPosition())));
            List<Entity> around = around(player, radius, null);
            if (around.isEmpty()) call.print("  nothing within " + radius + " blocks");
            for (Entity entity : around) call.print("  " + describe(entity) + " at " + at(entity.blockPosition()));
        });
        console.register("locate biome", "<biome> <player>", call -> {
            ResourceLocation wanted = ResourceLocation.parse(call.arg(0));
            ServerPlayer player = call.player(1);
            ServerLevel level = player.serverLevel();
            BlockPos from = player.blockPosition();
            for (int ring = 0; ring <= 200; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        BlockPos pos = new BlockPos(from.getX() + dx * 32, from.getY(), from.getZ() + dz * 32);
                        if (level.getBiome(pos).is(wanted)) {
                            call.print("The nearest " + wanted + " is at [" + pos.getX() + ", ~, " + pos.getZ() + "] ("
                                    + (int) Math.sqrt(pos.distSqr(from)) + " blocks away)");
                            return;
                        }
                    }
                }
            }
            call.print("Could not find a biome of type \"" + wanted + "\" within reasonable distance");
        });
        console.register("interact", "<player> <entity type>", call -> {
            ServerPlayer player = call.player(0);
            Entity target = walkUpTo(player, ResourceLocation.parse(call.arg(1)));
            call.print("* " + player.getName().getString() + " used " + describe(target) + ": "
                    + target.interact(player, InteractionHand.MAIN_HAND));
        });
        console.register("hit", "<player> <entity type>", call -> {
            ServerPlayer player = call.player(0);
            Entity target = walkUpTo(player, ResourceLocation.parse(call.arg(1)));
            float before = target instanceof LivingEntity living ? living.getHealth() : 0;
            player.attack(target);
            float health = target instanceof LivingEntity living ? living.getHealth() : 0;
            call.print("* " + player.getName().getString() + " hit " + describe(target) + ": "
                    + (health < before ? "it took " + (before - health) + " damage" : "it took no damage")
                    + (target instanceof LivingEntity ? " (health " + health + ")" : ""));
        });
        console.register("hurt", "<player> <entity type> <amount> [<damage type>]", call -> {
            ServerPlayer player = call.player(0);
            Entity target = nearest(player, ResourceLocation.parse(call.arg(1)));
            ResourceKey<DamageType> damage = ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.withDefaultNamespace(call.has(3) ? call.arg(3) : "generic"));
            boolean hurt = target.hurt(new DamageSource(damage, null, null), call.intArg(2));
            call.print("* " + describe(target) + (hurt ? " took " + call.intArg(2) + " damage" : " took no damage")
                    + (target instanceof LivingEntity living ? " (health " + living.getHealth() + ")" : ""));
        });
    }

    /** The player walks up to the nearest entity of the type within 64 blocks and stands one block east of it. */
    private static Entity walkUpTo(ServerPlayer player, ResourceLocation type) {
        Entity target = nearest(player, type);
        player.teleportTo(player.serverLevel(), target.getX() + 1, target.getY(), target.getZ(), player.getYRot(), player.getXRot());
        return target;
    }

    /** The nearest entity of the type within 64 blocks of the player. */
    private static Entity nearest(ServerPlayer player, ResourceLocation type) {
        List<Entity> reach = around(player, 64, type);
        if (reach.isEmpty()) throw new Console.Failure("No " + type + " within 64 blocks of " + player.getName().getString());
        return reach.getFirst();
    }

    private static List<Entity> around(ServerPlayer player, int radius, ResourceLocation type) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity == player || entity instanceof ServerPlayer) continue;
            if (type != null && !type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) continue;
            if (entity.distanceToSqr(player) <= (double) radius * radius) found.add(entity);
        }
        found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)));
        return found;
    }

    private static String describe(Entity entity) {
        String tags = entity.getTags().isEmpty() ? "" : " " + entity.getTags();
        if (entity instanceof PokemonEntity pokemonEntity) {
            Pokemon pokemon = pokemonEntity.getPokemon();
            return (pokemon.getShiny() ? "shiny " : "") + pokemon.getSpecies().getName() + " (level " + pokemon.getLevel() + ")"
                    + (pokemonEntity.hasEffect(MobEffects.GLOWING) ? " glowing" : "") + tags;
        }
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return (type != null ? type.toString() : entity.getName().getString()) + tags;
    }

    private static String biome(Holder<Biome> biome) {
        return biome.unwrapKey().map(key -> key.location().toString()).orElse("?");
    }

    private static String at(BlockPos pos) { return pos.getX() + ", " + pos.getY() + ", " + pos.getZ(); }
}
