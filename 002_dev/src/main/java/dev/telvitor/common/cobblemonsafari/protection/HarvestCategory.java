/*
 * Classifies a block as a harvestable crop category by testing each constant's block class in
 * declaration order, then answers how that crop may be harvested and whether the config permits
 * it. The server reads permission from the config switches through allowedBy(Interact). maskOf
 * packs those answers into an int with one bit per ordinal, and allowedBy(int) reads a bit back,
 * so the packing and reading sides must share the same constant order. With ten constants the mask
 * uses bits 0 to 9.
 */
package dev.telvitor.common.cobblemonsafari.protection;

import com.cobblemon.mod.common.block.ApricornBlock;
import com.cobblemon.mod.common.block.BerryBlock;
import com.cobblemon.mod.common.block.BugwortBlock;
import com.cobblemon.mod.common.block.HeartyGrainsBlock;
import com.cobblemon.mod.common.block.MedicinalLeekBlock;
import com.cobblemon.mod.common.block.MintBlock;
import com.cobblemon.mod.common.block.NutBushBlock;
import com.cobblemon.mod.common.block.RevivalHerbBlock;
import com.cobblemon.mod.common.block.RootBlock;
import com.cobblemon.mod.common.block.VivichokeBlock;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.Block;

// Harvestable Cobblemon crops inside protected terrain: each category is
// matched by block class, harvested by click and/or by break, optionally with
// a harvest tool, and toggled by its own `protection.interact` switch.
public enum HarvestCategory {
	BERRIES(BerryBlock.class, true, false, null),
	APRICORNS(ApricornBlock.class, true, false, null),
	GALARICA_NUTS(NutBushBlock.class, true, false, null),
	MINTS(MintBlock.class, false, true, null),
	REVIVAL_HERBS(RevivalHerbBlock.class, false, true, null),
	MEDICINAL_LEEKS(MedicinalLeekBlock.class, false, true, null),
	VIVICHOKES(VivichokeBlock.class, false, true, null),
	HEARTY_GRAINS(HeartyGrainsBlock.class, false, true, null),
	BUGWORT(BugwortBlock.class, false, true, null),
	// Roots are harvested with shears.
	ROOTS(RootBlock.class, true, true,
			stack -> stack.getItem() instanceof ShearsItem),
	;

	/**
	 * Cached once so of() and maskOf() do not copy the values array on every call.
	 */
	private static final HarvestCategory[] VALUES = values();

	private final Class<? extends Block> blockClass;
	private final boolean byClick;
	private final boolean byBreak;
	// Tool that may be used on the crop; null = no harvest tool.
	private final Predicate<ItemStack> harvestTool;

	HarvestCategory(Class<? extends Block> blockClass, boolean byClick, boolean byBreak,
			Predicate<ItemStack> harvestTool) {
		this.blockClass = blockClass;
		this.byClick = byClick;
		this.byBreak = byBreak;
		this.harvestTool = harvestTool;
	}

	/**
	 * Returns the first constant whose class the block is an instance of, so order decides the
	 * answer if one crop class extends another; null means the block is no harvest crop.
	 */
	public static HarvestCategory of(Block block) {
		for (HarvestCategory category : VALUES) {
			if (category.blockClass.isInstance(block))
				return category;
		}
		return null;
	}

	public boolean byClick() {
		return byClick;
	}

	public boolean byBreak() {
		return byBreak;
	}

	/**
	 * False for every category without a tool; only ROOTS has one, accepting any shears item.
	 */
	public boolean isHarvestTool(ItemStack stack) {
		return harvestTool != null && harvestTool.test(stack);
	}

	/**
	 * As a switch expression over the enum without a default, this fails to compile if a constant
	 * is added without a matching config switch.
	 */
	public boolean allowedBy(SafariConfig.Interact config) {
		return switch (this) {
			case BERRIES -> config.berries;
			case APRICORNS -> config.apricorns;
			case GALARICA_NUTS -> config.galaricaNuts;
			case MINTS -> config.mints;
			case REVIVAL_HERBS -> config.revivalHerbs;
			case MEDICINAL_LEEKS -> config.medicinalLeeks;
			case VIVICHOKES -> config.vivichokes;
			case HEARTY_GRAINS -> config.heartyGrains;
			case BUGWORT -> config.bugwort;
			case ROOTS -> config.roots;
		};
	}

	// Allowed categories as a bitmask (bit = ordinal), as read on the client
	// by allowedBy(int).
	public static int maskOf(SafariConfig.Interact config) {
		// Example: with only berries and roots allowed, the mask is 1<<0 | 1<<9 = 513.
		int mask = 0;
		for (HarvestCategory category : VALUES) {
			if (category.allowedBy(config))
				mask |= 1 << category.ordinal();
		}
		return mask;
	}

	/**
	 * Tests the bit at this constant's ordinal, so ROOTS checks bit 9 (value 512) and answers true
	 * for the mask 513.
	 */
	public boolean allowedBy(int mask) {
		return (mask & (1 << ordinal())) != 0;
	}
}
