// Launcher part (stands in for what players and the Pokémon mod do in play): console actions firing the Pokémon mod's events.
package standin.launcher;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.dialogue.ActiveDialogue;
import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.battles.FormeChangeEvent;
import com.cobblemon.mod.common.api.events.battles.MegaEvolutionEvent;
import com.cobblemon.mod.common.api.events.battles.TerastallizationEvent;
import com.cobblemon.mod.common.api.events.battles.ZMoveUsedEvent;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HyperTrainedIvEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonScannedEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.PokedexManager;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.block.entity.HealingMachineBlockEntity;
import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.item.CandyItem;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * {@code cobblemon <what> <player> ...}: each action fires the event that the Pokémon mod fires for it, with the
 * same data. Species are the Pokémon mod's (from its data) where it has them. Actions on "the player's Pokémon" use the first of their party (an Eevee is given when it is empty).
 * A battle side is a comma-separated list of actors: player names, {@code npc} or {@code wild}.
 */
final class CobblemonActions {
    /** The running `cobblemon spawn` call, which tells the spawns cancelled during its passes (null between calls). */
    private static Console.Call cancelledSpawns;

    /** The last Pokémon whose shiny chance was worked out, with its rate (one in so many). */
    private static Map.Entry<Pokemon, Float> lastShinyRate;

    private static final Map<String, CandyItem> CANDIES = Map.of("rare", CobblemonItems.RARE_CANDY,
            "xs", CobblemonItems.EXPERIENCE_CANDY_XS, "s", CobblemonItems.EXPERIENCE_CANDY_S,
            "m", CobblemonItems.EXPERIENCE_CANDY_M, "l", CobblemonItems.EXPERIENCE_CANDY_L,
            "xl", CobblemonItems.EXPERIENCE_CANDY_XL);

    /** The option words of the throw and bite actions, which are never a species. */
    private static final Set<String> OPTIONS = Set.of("critical", "failed", "cancelled", "bait");

    /** The Pokémon mod's species labels that the capture action takes. */
    private static final Set<String> LABELS = Set.of("legendary", "mythical", "ultra_beast");

    /** A healing item, such as a Potion. */
    private static final HealingSource POTION = new HealingSource() {};

    private static final Item BERRY = new Item(new Item.Properties());

    private CobblemonActions() {}

    static void register(Console console) {
        console.register("cobblemon battle", "<side> beats <side> [captured] | <player> vs <side>|<species> [shiny] [<label>]...", call -> {
            if (call.arg(1).equals("vs")) {
                startBattle(call);
                return;
            }
            if (!call.arg(1).equals("beats")) throw new Console.Failure("Expected: <side> beats <side>, or <player> vs <side|species>");
            BattleSide winners = side(call, call.arg(0));
            BattleSide losers = side(call, call.arg(2));
            boolean captured = call.rest(3).contains("captured");
            call.print("* " + call.arg(0) + " won the battle against " + call.arg(2) + (captured ? " by capture" : ""));
            // The victory event carries a new battle built from the two sides, not one that ran in
            // the battle registry; in the Pokémon mod this event comes from the battle itself when
            // it ends.
            CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(new PokemonBattle(winners, losers),
                    List.of(winners.getActors()), List.of(losers.getActors()), captured));
            // The battle that its players were in (started with "vs") is over.
            for (ServerPlayer player : new PokemonBattle(winners, losers).getPlayers()) {
                PokemonBattle running = BattleRegistry.getBattleByParticipatingPlayer(player);
                if (running != null) running.stop();
            }
        });
        console.register("cobblemon faint", "<side> by <side>", call -> {
            if (!call.arg(1).equals("by")) throw new Console.Failure("Expected: <side> by <side>");
            BattleSide victims = side(call, call.arg(0));
            PokemonBattle battle = new PokemonBattle(victims, side(call, call.arg(2)));
            call.print("* A Pokémon of " + call.arg(0) + " fainted, knocked out by " + call.arg(2));
            CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(battle,
                    new BattlePokemon(victims.getActors()[0], species("eevee"))));
        });
        battleAction(console, "mega", "Mega Evolved", (battle, pokemon) ->
                CobblemonEvents.MEGA_EVOLUTION.post(new MegaEvolutionEvent(battle, pokemon)));
        battleAction(console, "tera", "Terastallized", (battle, pokemon) ->
                CobblemonEvents.TERASTALLIZATION.post(new TerastallizationEvent(battle, pokemon)));
        battleAction(console, "zmove", "used a Z-move", (battle, pokemon) ->
                CobblemonEvents.ZPOWER_USED.post(new ZMoveUsedEvent(battle, pokemon)));
        battleAction(console, "forme", "changed form", (battle, pokemon) ->
                CobblemonEvents.FORME_CHANGE.post(new FormeChangeEvent(battle, pokemon)));

        console.register("cobblemon capture", "<player> <species> [shiny] [legendary] [mythical] [ultra_beast] [mark <id>]... [ball <id>]", call -> {
            ServerPlayer player = call.player(0);
            Pokemon pokemon;
            EmptyPokeBallEntity ball;
            if (call.rest(2).contains("ball")) {
                // A thrown ball: the hit, the catch rate and the capture calculation come first, on a wild Pokémon near the player.
                Throw thrown = new Throw(call, 1);
                PokemonEntity target = thrown.target();
                if (!thrown.hit(target, false)) return;
                thrown.catchRate(target);
                thrown.calculated(target, false, true);
                pokemon = target.getPokemon();
                ball = thrown.ball;
                target.discard();
            } else {
                pokemon = new Pokemon();
                List<String> words = call.rest(2);
                Set<String> labels = new LinkedHashSet<>();
                for (int i = 0; i < words.size(); i++) {
                    String word = words.get(i);
                    if (word.equals("shiny")) pokemon.setShiny(true);
                    else if (LABELS.contains(word)) labels.add(word);
                    else if (word.equals("mark") && i + 1 < words.size()) pokemon.getMarks().add(mark(words.get(++i)));
                    else throw new Console.Failure("Unknown capture option '" + word + "'");
                }
                pokemon.setSpecies(species(call.arg(1), labels));
                ball = new EmptyPokeBallEntity();
                ball.setOwner(player);
                ball.setLevel(player.level());
            }
            call.print("* " + player.getName().getString() + " caught " + (pokemon.getShiny() ? "a shiny " : "")
                    + pokemon.getSpecies().getTranslatedName().getString() + rarity(pokemon.getSpecies())
                    + (pokemon.getMarks().isEmpty() ? "" : " carrying " + pokemon.getMarks().size() + " mark(s)"));
            // The caught Pokémon joins the party, then the capture is announced and entered in the Pokédex.
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
            CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(pokemon, player, ball));
            pokedex(player, pokemon.getSpecies(), PokedexEntryProgress.OWNED);
            if (!pokemon.getMarks().isEmpty()) {
                call.print("* " + name(pokemon) + " carries " + pokemon.getMarks().stream().map(m -> m.getIdentifier().toString()).toList()
                        + (pokemon.getActiveMark() == null ? "" : ", active " + pokemon.getActiveMark().getIdentifier()));
            }
        });
        console.register("cobblemon capturecalc", "<player> [<species> [shiny] [<label>]...] [ball <id>] [critical] [failed]", call -> {
            // The catch rate is worked out, then the shakes: on the named wild Pokémon near the player (an Eevee by default).
            Throw thrown = new Throw(call, 1);
            PokemonEntity target = thrown.target();
            thrown.catchRate(target);
            thrown.calculated(target, call.rest(1).contains("critical"), !call.rest(1).contains("failed"));
        });
        console.register("cobblemon ballhit", "<player> [<species> [shiny] [<label>]...] [ball <id>] [cancelled]", call -> {
            Throw thrown = new Throw(call, 1);
            // cancelled: as if another listener had cancelled the hit before the LOWEST ones run.
            thrown.hit(thrown.target(), call.rest(1).contains("cancelled"));
        });
        console.register("cobblemon bite", "<player> [<species> [shiny] [<label>]...] [bait]", call -> {
            ServerPlayer player = call.player(0);
            PokeRodFishingBobberEntity bobber = new PokeRodFishingBobberEntity();
            bobber.setOwner(player);
            bobber.setLevel(player.level());
            // The hooked Pokémon comes out of the water next to the player.
            Throw hooked = new Throw(call, 1);
            PokemonEntity entity = hooked.appear(hooked.species == null ? "magikarp" : hooked.species);
            boolean bait = call.rest(1).contains("bait");
            call.print("* A " + (entity.getPokemon().getShiny() ? "shiny " : "") + name(entity.getPokemon()) + " bit " + call.arg(0)
                    + "'s hook" + (bait ? " (baited)" : ""));
            CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.post(new BobberSpawnPokemonEvent.Post(bobber,
                    bait ? new ItemStack(BERRY) : ItemStack.EMPTY, entity));
        });
        CobblemonEvents.ENTITY_SPAWN.subscribe(Priority.LOWEST, event -> {
            if (event.isCanceled() && cancelledSpawns != null && event.getEntity() instanceof PokemonEntity pokemon) {
                cancelledSpawns.print("* The spawn of a wild " + name(pokemon.getPokemon()) + " near " + cancelledSpawns.arg(0) + " was cancelled");
            }
        });
        // Last of the shiny chance listeners: notes the rate (1 in n) that the others left for the Pokémon made.
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.LOWEST, event -> event.addModificationFunction((rate, player, pokemon) -> {
            lastShinyRate = Map.entry(pokemon, rate);
            return rate;
        }));
        console.register("cobblemon spawner", "<player>", call -> {
            // What the player's spawner holds, and the pool's spawns that fit where the player stands, weighed through its influences.
            ServerPlayer player = call.player(0);
            PlayerSpawner spawner = PlayerExtensionsKt.getSpawner(player);
            call.print("* Spawner of " + call.arg(0) + ": timer x" + spawner.getTickTimerMultiplier() + ", " + spawner.getMaxPokemonPerChunk()
                    + " Pokémon per chunk, influences " + spawner.getInfluences().stream().map(i -> i.getClass().getSimpleName()).toList());
            for (SpawnDetail detail : CobblemonSpawnPools.WORLD_SPAWN_POOL.getDetails()) {
                AreaSpawnablePosition here = new AreaSpawnablePosition(new SpawnCause(spawner, player), player.serverLevel(),
                        player.blockPosition(), detail.getSpawnablePositionType());
                if (detail.isSatisfiedBy(here)) call.print("  " + detail.getId() + " (" + detail.getBucket() + "): weight " + detail.getWeight() + " -> " + here.getWeight(detail));
            }
        });
        console.register("cobblemon spawn", "<player> [<passes>]", call -> {
            // The player's spawner runs spawning passes (as its timer would) until one spawns something.
            ServerPlayer player = call.player(0);
            int passes = call.has(1) ? Integer.parseInt(call.arg(1)) : 1;
            // Spawns that a listener of ENTITY_SPAWN cancels during these passes are told too.
            cancelledSpawns = call;
            try {
                for (int i = 0; i < passes; i++) {
                    Entity spawned = PlayerExtensionsKt.getSpawner(player).run();
                    if (spawned instanceof PokemonEntity pokemon) {
                        call.print("* A wild " + name(pokemon.getPokemon()) + " (level " + pokemon.getPokemon().getLevel() + ") spawned near "
                                + call.arg(0) + " at " + pokemon.blockPosition().toShortString() + shinyChance(pokemon.getPokemon()));
                        return;
                    }
                }
            } finally {
                cancelledSpawns = null;
            }
            call.print("* Nothing spawned near " + call.arg(0) + " in " + passes + " pass(es)");
        });
        console.register("cobblemon talk", "<player>", call -> {
            // The player talks to the nearest NPC within reach (8 blocks): its class's dialogue opens.
            ServerPlayer player = call.player(0);
            NPCEntity nearest = null;
            for (NPCEntity npc : player.level().getEntitiesOfClass(NPCEntity.class, player.getBoundingBox().inflate(8))) {
                if (nearest == null || npc.distanceToSqr(player) < nearest.distanceToSqr(player)) nearest = npc;
            }
            if (nearest == null) throw new Console.Failure("No NPC near " + call.arg(0));
            call.print("* " + call.arg(0) + " talks to " + nearest.getName().getString());
            if (nearest.interact(player, InteractionHand.MAIN_HAND) != InteractionResult.SUCCESS) call.print("* It has nothing to say");
        });
        console.register("cobblemon option", "<player> <number>", call -> {
            // The player picks one of the options the open dialogue shows (numbered from 1).
            ServerPlayer player = call.player(0);
            ActiveDialogue dialogue = DialogueManager.getActiveDialogue(player);
            if (dialogue == null) throw new Console.Failure(call.arg(0) + " is in no dialogue");
            List<Dialogue.Option> options = dialogue.visibleOptions();
            int number = Integer.parseInt(call.arg(1));
            if (number < 1 || number > options.size()) throw new Console.Failure("The dialogue shows " + options.size() + " option(s)");
            call.print("* " + call.arg(0) + " picks " + options.get(number - 1).text().invoke(dialogue).getString());
            dialogue.choose(options.get(number - 1));
        });
        console.register("cobblemon pokedex", "<player> <species> seen|caught", call -> {
            PokedexEntryProgress progress = switch (call.arg(2)) {
                case "seen" -> PokedexEntryProgress.ENCOUNTERED;
                case "caught" -> PokedexEntryProgress.OWNED;
                default -> throw new Console.Failure("Expected seen or caught");
            };
            ServerPlayer player = call.player(0);
            call.print("* " + call.arg(0) + "'s Pokédex: " + call.arg(1) + " " + call.arg(2));
            pokedex(player, species(call.arg(1)).getSpecies(), progress);
        });
        console.register("cobblemon scan", "<player> <species>", call -> {
            ServerPlayer player = call.player(0);
            call.print("* " + call.arg(0) + " scanned " + call.arg(1));
            CobblemonEvents.POKEMON_SCANNED.post(new PokemonScannedEvent(player, species(call.arg(1))));
        });

        console.register("cobblemon levelup", "<player> <from> <to>", call -> {
            Pokemon pokemon = leader(call.player(0));
            int from = call.intArg(1);
            int to = call.intArg(2);
            pokemon.setLevel(from);
            call.print("* " + name(pokemon) + " of " + call.arg(0) + " grew from level " + from + " to " + to);
            CobblemonEvents.LEVEL_UP_EVENT.post(new LevelUpEvent(pokemon, from, to));
            pokemon.setLevel(to);
        });
        console.register("cobblemon friendship", "<player> <from> <to>", call -> {
            Pokemon pokemon = leader(call.player(0));
            int from = call.intArg(1);
            int to = call.intArg(2);
            // The event comes before the change: listeners compare the current friendship with the new one.
            pokemon.setFriendship(from);
            call.print("* " + name(pokemon) + "'s friendship went from " + from + " to " + to);
            CobblemonEvents.FRIENDSHIP_UPDATED.post(new FriendshipUpdatedEvent(pokemon, to));
            pokemon.setFriendship(to);
        });
        console.register("cobblemon candy", "<player> rare|xs|s|m|l|xl [noexp]", call -> {
            ServerPlayer player = call.player(0);
            CandyItem candy = CANDIES.get(call.arg(1));
            if (candy == null) throw new Console.Failure("Expected rare, xs, s, m, l or xl");
            Pokemon pokemon = leader(player);
            // A Rare Candy gives what the next level needs; none is given when the candy had no effect.
            int experience = call.rest(2).contains("noexp") ? 0 : candy == CobblemonItems.RARE_CANDY ? pokemon.getLevel() * 100 : candy.getExperience();
            call.print("* " + call.arg(0) + " used " + (candy == CobblemonItems.RARE_CANDY ? "a Rare Candy" : "an Exp. Candy "
                    + call.arg(1).toUpperCase(Locale.ROOT)) + " on " + name(pokemon) + ", " + experience + " experience given");
            CobblemonEvents.EXPERIENCE_CANDY_USE_POST.post(new ExperienceCandyUseEvent.Post(player, pokemon, candy, experience));
        });
        console.register("cobblemon hypertrain", "<player> <stat>", call -> {
            Pokemon pokemon = leader(call.player(0));
            call.print("* " + name(pokemon) + "'s " + call.arg(1) + " IV was hyper-trained to 31");
            CobblemonEvents.HYPER_TRAINED_IV_POST.post(new HyperTrainedIvEvent.Post(pokemon, call.arg(1), 31));
        });
        console.register("cobblemon nickname", "<player> [<nickname>]", call -> {
            ServerPlayer player = call.player(0);
            Pokemon pokemon = leader(player);
            String nickname = String.join(" ", call.rest(1));
            call.print("* " + call.arg(0) + " " + (nickname.isBlank() ? "cleared the nickname of " + name(pokemon) : "nicknamed " + name(pokemon) + " " + nickname));
            CobblemonEvents.POKEMON_NICKNAMED.post(new PokemonNicknamedEvent(player, pokemon, nickname));
        });
        console.register("cobblemon party", "<player>", call -> {
            ServerPlayer player = call.player(0);
            call.print("Party of " + call.arg(0) + ":");
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                call.print("  " + pokemon.getSpecies().getTranslatedName().getString() + " level " + pokemon.getLevel() + (pokemon.getShiny() ? " shiny" : ""));
            }
        });
        console.register("cobblemon heal", "<player> item|force", call -> {
            Pokemon pokemon = leader(call.player(0));
            HealingSource source = switch (call.arg(1)) {
                case "item" -> POTION;
                case "force" -> HealingSource.Force.INSTANCE;
                default -> throw new Console.Failure("Expected item or force");
            };
            call.print("* " + name(pokemon) + " of " + call.arg(0) + " was healed" + (source == POTION ? " with an item" : " (forced)"));
            PokemonHealedEvent event = CobblemonEvents.POKEMON_HEALED.post(new PokemonHealedEvent(pokemon, 20, source));
            if (!event.isCanceled()) pokemon.heal();
        });
        console.register("cobblemon healingmachine", "<player> [busy]", call -> {
            ServerPlayer player = call.player(0);
            HealingMachineBlockEntity machine = new HealingMachineBlockEntity();
            boolean busy = call.rest(1).contains("busy");
            // A busy machine is healing someone else's party already.
            if (busy) machine.activate(UUID.randomUUID(), new PartyStore());
            call.print("* " + call.arg(0) + " used a healing machine" + (busy ? ", which was busy" : ""));
            machine.activate(player.getUUID(), Cobblemon.INSTANCE.getStorage().getParty(player));
        });
        console.register("cobblemon mark", "<player> <mark> [take]", call -> {
            Pokemon pokemon = leader(call.player(0));
            boolean give = !call.rest(2).contains("take");
            call.print("* " + name(pokemon) + " of " + call.arg(0) + (give ? " was given " : " lost ") + "the mark " + mark(call.arg(1)).getIdentifier());
            pokemon.exchangeMark(mark(call.arg(1)), give);
        });

        console.register("cobblemon apricorn", "<player>", call -> {
            ServerPlayer player = call.player(0);
            call.print("* " + call.arg(0) + " harvested an apricorn");
            CobblemonEvents.APRICORN_HARVESTED.post(new ApricornHarvestEvent(player));
        });
        console.register("cobblemon berry", "<player> <count>...", call -> {
            ServerPlayer player = call.player(0);
            List<ItemStack> drops = new ArrayList<>();
            for (int i = 1; i < call.args().size(); i++) drops.add(new ItemStack(BERRY, call.intArg(i)));
            call.print("* " + call.arg(0) + " harvested a berry tree, dropping " + call.rest(1));
            CobblemonEvents.BERRY_HARVEST.post(new BerryHarvestEvent(player, drops));
        });
        console.register("cobblemon fossil", "<player> <species> [shiny]", call -> {
            ServerPlayer player = call.player(0);
            Pokemon pokemon = species(call.arg(1));
            pokemon.setShiny(call.rest(2).contains("shiny"));
            call.print("* " + call.arg(0) + " revived " + (pokemon.getShiny() ? "a shiny " : "") + name(pokemon) + " from a fossil");
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
            CobblemonEvents.FOSSIL_REVIVED.post(new FossilRevivedEvent(pokemon, player));
        });
    }

    /** {@code cobblemon battle <player> vs <side|species>}: a battle is about to start; listeners may refuse it, with a reason its players read. */
    private static void startBattle(Console.Call call) {
        ServerPlayer player = call.player(0);
        BattleSide own = side(call, call.arg(0));
        own.getActors()[0].getPokemonList().add(new BattlePokemon(own.getActors()[0], leader(player)));
        String other = call.arg(2);
        BattleSide opponents;
        PokemonEntity wild = null;
        if (other.equals("npc") || Arrays.stream(other.split(",")).allMatch(name -> call.console().server.getPlayerList().getPlayerByName(name) != null)) {
            opponents = side(call, other);
        } else {
            // A species: the nearest wild one near the player (one appears when there is none).
            wild = new Throw(call, 2).target();
            BattleActor actor = new BattleActor(ActorType.WILD, List.of());
            actor.getPokemonList().add(new BattlePokemon(actor, wild.getPokemon()));
            opponents = new BattleSide(actor);
        }
        PokemonBattle battle = new PokemonBattle(own, opponents);
        // The registry fires BATTLE_STARTED_PRE and keeps the battle unless a listener refused it.
        BattleStartedEvent.Pre event = BattleRegistry.startBattle(battle);
        if (event.isCanceled()) {
            call.print("* The battle of " + call.arg(0) + " against " + other + " was refused");
            if (event.getReason() != null) battle.getPlayers().forEach(p -> p.sendSystemMessage(event.getReason()));
            return;
        }
        if (wild != null) wild.setBattleId(battle.getBattleId());
        call.print("* " + call.arg(0) + " started a battle against " + other);
    }

    /** A ball thrown by a player at a wild Pokémon, as the console line names them: {@code [<species> [shiny] [<label>]...] [ball <id>]}. */
    private static final class Throw {
        final Console.Call call;
        final ServerPlayer player;
        final String species;
        final boolean shiny;
        final Set<String> labels = new LinkedHashSet<>();
        final EmptyPokeBallEntity ball;

        Throw(Console.Call call, int from) {
            this.call = call;
            this.player = call.player(0);
            List<String> words = call.rest(from);
            String name = null;
            boolean shiny = false;
            PokeBall ball = PokeBalls.POKE_BALL;
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                if (word.equals("shiny")) shiny = true;
                else if (LABELS.contains(word)) labels.add(word);
                else if (word.equals("ball") && i + 1 < words.size()) ball = PokeBalls.getPokeBall(id(words.get(++i)));
                else if (i == 0 && !OPTIONS.contains(word)) name = word;
            }
            this.species = name;
            this.shiny = shiny;
            this.ball = new EmptyPokeBallEntity(ball);
            this.ball.setOwner(player);
            this.ball.setLevel(player.level());
        }

        /** The nearest wild Pokémon of the species (an Eevee by default) within 16 blocks of the player, or one that appears next to them. */
        PokemonEntity target() {
            String name = species == null ? "eevee" : species;
            PokemonEntity nearest = null;
            for (PokemonEntity entity : player.level().getEntitiesOfClass(PokemonEntity.class, player.getBoundingBox().inflate(16))) {
                Pokemon pokemon = entity.getPokemon();
                if (entity.isAlive() && pokemon.isWild() && pokemon.getSpecies() != null && pokemon.getSpecies().getName().equalsIgnoreCase(name)
                        && (!shiny || pokemon.getShiny()) && (nearest == null || entity.distanceToSqr(player) < nearest.distanceToSqr(player))) {
                    nearest = entity;
                }
            }
            if (nearest != null) return nearest;
            PokemonEntity entity = appear(name);
            call.print("* A wild " + (shiny ? "shiny " : "") + name(entity.getPokemon()) + rarity(entity.getPokemon().getSpecies())
                    + " is near " + call.arg(0));
            return entity;
        }

        /** A new wild Pokémon of the species, two blocks from the player. */
        PokemonEntity appear(String name) {
            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species(name, labels));
            pokemon.setShiny(shiny);
            PokemonEntity entity = new PokemonEntity(player.level(), pokemon);
            entity.moveTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
            player.level().addFreshEntity(entity);
            return entity;
        }

        /** The ball hits the Pokémon; false when a listener cancelled the hit. */
        boolean hit(PokemonEntity target, boolean cancelled) {
            ThrownPokeballHitEvent event = new ThrownPokeballHitEvent(ball, target);
            if (cancelled) event.cancel();
            call.print("* A " + ball.getPokeBall().getName() + " thrown by " + call.arg(0) + " hit " + name(target.getPokemon())
                    + (cancelled ? " (cancelled)" : ""));
            CobblemonEvents.THROWN_POKEBALL_HIT.post(event);
            if (event.isCanceled() && !cancelled) call.print("* The hit was cancelled: the ball bounces off");
            return !event.isCanceled();
        }

        /** The catch rate of the throw (the species' base rate), as listeners leave it. */
        void catchRate(PokemonEntity target) {
            int base = target.getPokemon().getSpecies().getCatchRate();
            PokemonCatchRateEvent event = CobblemonEvents.POKEMON_CATCH_RATE.post(new PokemonCatchRateEvent(player, ball, target, base));
            call.print("* Catch rate of " + ball.getPokeBall().getName() + " on " + name(target.getPokemon()) + ": " + event.getCatchRate()
                    + " (species " + base + ")");
        }

        void calculated(PokemonEntity target, boolean critical, boolean success) {
            // A critical capture shakes once; a failed one breaks free after two shakes.
            CaptureContext result = new CaptureContext(critical ? 1 : success ? 4 : 2, success, critical);
            call.print("* Capture calculated for " + call.arg(0) + " on " + name(target.getPokemon()) + ": "
                    + (critical ? "critical, " : "") + (success ? "caught" : "failed"));
            CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.post(new PokeBallCaptureCalculatedEvent(player, target, ball, result));
        }
    }

    private static ResourceLocation id(String id) {
        return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("cobblemon", id);
    }

    /** {@code cobblemon <name> <player> [vs <side>]}: the player's Pokémon does something in a battle (against a wild Pokémon by default). */
    private static void battleAction(Console console, String name, String done, BiFunction<PokemonBattle, BattlePokemon, ?> fire) {
        console.register("cobblemon " + name, "<player> [vs <side>]", call -> {
            ServerPlayer player = call.player(0);
            BattleSide own = side(call, call.arg(0));
            String other = call.has(2) && call.arg(1).equals("vs") ? call.arg(2) : "wild";
            PokemonBattle battle = new PokemonBattle(own, side(call, other));
            Pokemon pokemon = leader(player);
            call.print("* " + name(pokemon) + " of " + call.arg(0) + " " + done + " in a battle against " + other);
            fire.apply(battle, new BattlePokemon(own.getActors()[0], pokemon));
        });
    }

    private static BattleSide side(Console.Call call, String spec) {
        List<BattleActor> actors = new ArrayList<>();
        for (String who : spec.split(",")) {
            actors.add(switch (who) {
                case "npc" -> new BattleActor(ActorType.NPC, List.of());
                case "wild" -> new BattleActor(ActorType.WILD, List.of());
                default -> new BattleActor(ActorType.PLAYER, List.of(call.console().player(who).getUUID()));
            });
        }
        return new BattleSide(actors.toArray(BattleActor[]::new));
    }

    /** The player's first party Pokémon; an Eevee joins an empty party. */
    private static Pokemon leader(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (Pokemon pokemon : party) return pokemon;
        Pokemon eevee = species("eevee");
        party.add(eevee);
        return eevee;
    }

    private static Pokemon species(String name) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species(name, Set.of()));
        return pokemon;
    }

    private static String rarity(Species species) {
        List<String> rare = species.getLabels().stream().filter(LABELS::contains).sorted().toList();
        return rare.isEmpty() ? "" : " " + rare;
    }

    /** The Pokémon mod's species of that name, with the labels given added; one of its own for a name it lacks. */
    private static Species species(String name, Set<String> labels) {
        Species known = PokemonSpecies.getByName(name);
        if (known != null && known.getLabels().containsAll(labels)) return known;
        Set<String> all = new LinkedHashSet<>(labels);
        if (known != null) all.addAll(known.getLabels());
        return new Species(known != null ? known.getName() : name, all);
    }

    /** ", shiny chance 1 in n", when the Pokémon's shiny chance was the last worked out. */
    private static String shinyChance(Pokemon pokemon) {
        return lastShinyRate != null && lastShinyRate.getKey() == pokemon ? ", shiny chance 1 in " + Math.round(lastShinyRate.getValue()) : "";
    }

    private static String name(Pokemon pokemon) { return pokemon.getSpecies().getTranslatedName().getString(); }

    private static Mark mark(String id) {
        return new Mark(id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("cobblemon", id));
    }

    /** The Pokémon mod enters a species in the player's Pokédex, then says the Pokédex changed. */
    private static void pokedex(ServerPlayer player, Species species, PokedexEntryProgress progress) {
        PokedexManager dex = Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(player.getUUID());
        dex.encounter(species.getResourceIdentifier(), progress);
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(new PokedexDataChangedEvent.Post(player.getUUID(), dex, progress));
    }
}
