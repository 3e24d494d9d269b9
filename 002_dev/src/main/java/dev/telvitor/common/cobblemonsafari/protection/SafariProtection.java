package dev.telvitor.common.cobblemonsafari.protection;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each shouldBlock* returns true to cancel the action. These checks run on both sides: the client
 * answers from SafariClientState, the server from the parsed config.
 */
public final class SafariProtection {
	private static final ResourceLocation COBBLEMON_CAMPFIRE = ResourceLocation.fromNamespaceAndPath("cobblemon",
			"campfire");
	private static final ResourceLocation COBBLEMON_SOUL_CAMPFIRE = ResourceLocation.fromNamespaceAndPath("cobblemon",
			"soul_campfire");
	// Cobblemon blocks whose screens stay usable inside protected terrain.
	private static final Set<ResourceLocation> STATIONS = Set.of(COBBLEMON_CAMPFIRE, COBBLEMON_SOUL_CAMPFIRE,
			ResourceLocation.fromNamespaceAndPath("cobblemon", "pc"),
			ResourceLocation.fromNamespaceAndPath("cobblemon", "healing_machine"));
	private static final ResourceLocation COBBLEMON_DISC_SHELF = ResourceLocation.fromNamespaceAndPath("cobblemon",
			"disc_shelf");

	private SafariProtection() {
	}

	// Cancels damage to protected players / Pokemon in the Safari, unless the
	// damage bypasses invulnerability.
	public static boolean shouldCancelDamage(LivingEntity target, DamageSource source) {
		SafariConfig.Protection config = SafariConfigManager.get().protection;
		// A player is judged only by invulnerablePlayers. Entities other than players and Pokemon
		// are never guarded.
		boolean guarded = target instanceof ServerPlayer ? config.invulnerablePlayers
				: target instanceof PokemonEntity && config.invulnerablePokemon;
		return guarded
				&& SafariDimensions.isSafari(target.level())
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
	}

	public static boolean shouldIgnoreExhaustion(Player player) {
		return player instanceof ServerPlayer && SafariConfigManager.get().protection.hunger
				&& SafariDimensions.isSafari(player.level());
	}

	public static boolean shouldBlockBreak(Player player, BlockState state) {
		// Crops harvested by breaking may be broken when their category is allowed.
		HarvestCategory harvest = HarvestCategory.of(state.getBlock());
		// This is checked before terrain protection, so allowed crops break silently, even for
		// non-exempt players.
		if (harvest != null && harvest.byBreak() && isHarvestAllowed(player, harvest))
			return false;
		// Blocks that may be placed may also be broken.
		return deny(player, !isPlaceable(player, state.getBlock()) && isTerrainProtectedFor(player));
	}

	// Only apricorns are guarded against attacking, when their harvest is not
	// allowed.
	public static boolean shouldBlockAttack(Player player, BlockState state) {
		HarvestCategory harvest = HarvestCategory.of(state.getBlock());
		// The category is tested first so that attacks on other blocks never show a message.
		// deny() comes last so the message appears only when the attack is actually refused.
		return harvest == HarvestCategory.APRICORNS
				&& isTerrainProtectedFor(player)
				&& deny(player, !isHarvestAllowed(player, harvest));
	}

	public static boolean shouldBlockPlace(Player player, BlockState state) {
		return deny(player, !isPlaceable(player, state.getBlock()) && isTerrainProtectedFor(player));
	}

	public static boolean shouldBlockUseOn(Player player, ItemStack stack, BlockState state) {
		// Click-harvested crops: refused when the category is not allowed, a
		// harvest tool may always be used on them.
		HarvestCategory harvest = HarvestCategory.of(state.getBlock());
		// An allowed crop used with something other than its tool falls through to the checks
		// below, including the placement rule.
		if (harvest != null && harvest.byClick() && isTerrainProtectedFor(player)) {
			if (!isHarvestAllowed(player, harvest))
				return deny(player, true);
			if (harvest.isHarvestTool(stack))
				return false;
		}

		// The disc shelf is locked in protected terrain.
		if (isDiscShelf(state) && isTerrainProtectedFor(player)) {
			// The shelf uses its own message instead of deny()'s and is refused whatever the held
			// item.
			player.displayClientMessage(Component.translatable("cobblemon_safari.message.shelf_locked"), true);
			return true;
		}

		// Stations open on a plain use, or a sneaking use with empty hands; a
		// sneaking use on a campfire is refused.
		if (isStation(state) && isTerrainProtectedFor(player)) {
			// This comes before the empty-hands test, so sneaking on a campfire is refused even
			// with empty hands.
			if (player.isSecondaryUseActive() && isCampfire(state))
				return deny(player, true);
			boolean emptyHanded = player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
			// A sneaking use with an item in either hand falls through to the placement rule.
			if (!player.isSecondaryUseActive() || emptyHanded)
				return false;
		}

		// Placing a permitted block is allowed.
		boolean permittedPlacement = stack.getItem() instanceof BlockItem block && isPlaceable(player, block.getBlock());
		// Items that do not change terrain are never refused here.
		return deny(player, !permittedPlacement && isTerrainChanging(stack.getItem()) && isTerrainProtectedFor(player));
	}

	private static boolean isDiscShelf(BlockState state) {
		return COBBLEMON_DISC_SHELF.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
	}

	private static boolean isStation(BlockState state) {
		return STATIONS.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
	}

	private static boolean isCampfire(BlockState state) {
		ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		return key.equals(COBBLEMON_CAMPFIRE) || key.equals(COBBLEMON_SOUL_CAMPFIRE);
	}

	private static boolean isHarvestAllowed(Player player, HarvestCategory category) {
		// The client reads the category bitmask built by HarvestCategory.maskOf().
		return player.level().isClientSide() ? category.allowedBy(SafariClientState.harvestMask()) :
				category.allowedBy(SafariConfigManager.get().protection.interact);
	}

	// Client side reads the synced set, server side the parsed config.
	private static boolean isPlaceable(Player player, Block block) {
		Set<ResourceLocation> placeable = player.level().isClientSide() ? SafariClientState.placeableBlocks() :
				SafariConfigManager.placeableBlocks();
		// An empty set means no block is placeable.
		return !placeable.isEmpty() && placeable.contains(BuiltInRegistries.BLOCK.getKey(block));
	}

	// Buckets are refused in protected terrain.
	public static boolean shouldBlockItemUse(Player player, ItemStack stack) {
		// Items other than buckets pass.
		return deny(player, stack.getItem() instanceof BucketItem && isTerrainProtectedFor(player));
	}

	/**
	 * Unlike explosions, this is not limited to the server side.
	 */
	public static boolean shouldExtinguishFire(Level level) {
		return SafariConfigManager.get().protection.protectBlocks
				&& SafariDimensions.isSafari(level);
	}

	// Server side only: explosions in the Safari leave blocks intact.
	public static boolean shouldKeepBlocksFromExplosion(Level level) {
		return !level.isClientSide()
				&& SafariConfigManager.get().protection.protectBlocks
				&& SafariDimensions.isSafari(level);
	}

	// Items that modify terrain when used on a block.
	private static boolean isTerrainChanging(Item item) {
		return item instanceof BlockItem
				|| item instanceof BucketItem
				|| item instanceof FlintAndSteelItem
				|| item instanceof FireChargeItem
				|| item instanceof BoneMealItem
				|| item instanceof HoeItem
				|| item instanceof ShovelItem
				|| item instanceof AxeItem;
	}

	// Whether the player's surroundings are protected terrain: only inside the
	// Safari, with block protection on, and not for exempt creative/spectator
	// players.
	private static boolean isTerrainProtectedFor(Player player) {
		// Client side answers from the synced config mirror.
		boolean protect;
		boolean exempt;
		Level level = player.level();
		if (level.isClientSide()) {
			ResourceLocation current = SafariClientState.safariDimension();
			// Without a known Safari dimension, or in another dimension, the client treats terrain
			// as unprotected.
			if (current == null || !level.dimension().location().equals(current))
				return false;
			protect = SafariClientState.protectBlocks();
			exempt = SafariClientState.exemptCreativeAndSpectator();
		} else {
			if (!SafariDimensions.isSafari(level))
				return false;
			SafariConfig config = SafariConfigManager.get();
			protect = config.protection.protectBlocks;
			// The server reads the exemption flag from the hunt section, while the protection
			// switch comes from protection.
			exempt = config.hunt.exemptCreativeAndSpectator;
		}
		// Creative and spectator players are exempt only while the flag is on.
		boolean exemptPlayer = exempt && (player.isCreative() || player.isSpectator());
		return protect && !exemptPlayer;
	}

	/**
	 * Returns its argument so that callers can wrap a whole condition. The message is shown only
	 * when the result is true.
	 */
	private static boolean deny(Player player, boolean deny) {
		if (deny)
			player.displayClientMessage(Component.translatable("cobblemon_safari.message.protected"), true);
		return deny;
	}

}
