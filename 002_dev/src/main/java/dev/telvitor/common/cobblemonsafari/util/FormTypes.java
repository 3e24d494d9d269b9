package dev.telvitor.common.cobblemonsafari.util;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** The types of the form named by a species and its properties. */
public final class FormTypes {

	private FormTypes() {
	}

	/** The form's type names, in lowercase. */
	public static Set<String> of(final Species species, final @Nullable PokemonProperties properties) {
		// The set drops duplicate type names, and copyOf then returns it unmodifiable.
		final Set<String> names = new HashSet<>();
		for (final ElementalType type : FormTypes.formOf(species, properties).getTypes()) {
			names.add(type.getName().toLowerCase(Locale.ROOT));
		}
		return Set.copyOf(names);
	}

	/** The form named by the properties' form, else the one matching their aspects. */
	private static FormData formOf(final Species species, final @Nullable PokemonProperties properties) {
		if (properties == null) {
			// Without properties, the standard form is used.
			return species.getStandardForm();
		}
		final String form = properties.getForm();
		// The name and the Showdown id are both compared ignoring case; the first form that
		// matches wins.
		if (form != null && !form.isBlank()) {
			for (final FormData candidate : species.getForms()) {
				if (candidate.getName().equalsIgnoreCase(form)
						|| candidate.formOnlyShowdownId().equalsIgnoreCase(form)) {
					return candidate;
				}
			}
		}
		// Falls back to matching aspects when the form is blank or matches no form.
		return species.getForm(properties.getAspects());
	}
}
