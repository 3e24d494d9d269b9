package dev.telvitor.common.cobblemonsafari.client.board;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a species plus its visible model aspects to a sprite texture.
 *
 * <p>Sprites live in {@code textures/pokemon_sprites/}. Shiny only swaps to
 * the shiny sprite when one ships; otherwise the plain sprite is used.
 * Results are cached for a short time.</p>
 */
public final class PokemonSprites
{
    private static final String FOLDER = "textures/pokemon_sprites/";
    private static final String SHINY = "shiny";
    private static final long CACHE_TTL_MS = 10_000L;

    private static final Map<String, Cached> CACHE = new HashMap<>();

    private PokemonSprites() {}

    /**
     * @param species the species id; its path names the sprite
     * @param aspects the pokemon's visible aspect keys, with {@link #SHINY}
     *                included when applicable
     * @return the texture, or {@code null} if none ships
     */
    @Nullable
    public static ResourceLocation find(ResourceLocation species, Set<String> aspects)
    {
        // Sorting makes the cache key independent of the set's iteration order. It also fixes the
        // probe order, so when several aspect forms ship, the alphabetically first aspect wins.
        Set<String> sorted = new TreeSet<>(aspects);
        String key = species + "|" + sorted;
        long now = System.currentTimeMillis();

        Cached cached = CACHE.get(key);
        if (cached != null && cached.expiresAt() > now)
        {
            return cached.texture();
        }

        ResourceLocation texture = lookup(species.getPath(), sorted);
        // Null results are cached too, so a species without a sprite is not probed again for 10 s.
        // An expired entry is replaced here rather than removed.
        CACHE.put(key, new Cached(texture, now + CACHE_TTL_MS));
        return texture;
    }

    @Nullable
    private static ResourceLocation lookup(String species, Set<String> aspects)
    {
        boolean shiny = aspects.contains(SHINY);
        List<String> names = new ArrayList<>();

        // Most specific first: each aspect form (shiny variant before the
        // plain one), then the bare species.
        for (String aspect : aspects)
        {
            if (aspect.equals(SHINY))
            {
                continue;
            }

            // For example, species pikachu with aspects {alolan, shiny} probes
            // pikachu_alolan_shiny, pikachu_alolan, pikachu_shiny, and then pikachu.
            String form = species + "_" + clean(aspect);
            if (shiny)
            {
                names.add(form + "_shiny");
            }
            names.add(form);
        }

        if (shiny)
        {
            names.add(species + "_shiny");
        }
        names.add(species);

        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        for (String name : names)
        {
            // tryBuild returns null for a path with characters not allowed in a resource location.
            // Such names are skipped rather than thrown on.
            ResourceLocation candidate =
                ResourceLocation.tryBuild("cobblemon_safari", FOLDER + name + ".png");
            if (candidate != null && resources.getResource(candidate).isPresent())
            {
                return candidate;
            }
        }
        return null;
    }

    private static String clean(String aspect)
    {
        // Locale.ROOT keeps lowercasing independent of the user's default locale.
        return aspect.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    private record Cached(@Nullable ResourceLocation texture, long expiresAt) {}
}
