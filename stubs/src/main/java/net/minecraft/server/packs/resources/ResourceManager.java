// Stand-in for Minecraft's ResourceManager: finds and lists the packs' files by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    /** The files under the folder (in every namespace) whose id passes the filter. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
