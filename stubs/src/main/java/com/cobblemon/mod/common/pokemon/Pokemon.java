// Stand-in for the Pokémon mod's Pokemon: one Pokémon, its species, level, friendship, owner and marks.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.mark.Mark;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Pokemon {
    private Species species;
    private boolean shiny;
    private int level = 1;
    private int friendship;
    private int currentHealth = 1;
    private UUID ownerUUID;
    private final Set<Mark> marks = new LinkedHashSet<>();

    public Species getSpecies() { return species; }

    public void setSpecies(Species species) { this.species = species; }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getFriendship() { return friendship; }

    public void setFriendship(int friendship) { this.friendship = friendship; }

    public int getCurrentHealth() { return currentHealth; }

    public void setCurrentHealth(int currentHealth) { this.currentHealth = currentHealth; }

    public void heal() { currentHealth = Math.max(currentHealth, level * 3 + 10); }

    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    public ServerPlayer getOwnerPlayer() {
        MinecraftServer server = Cobblemon.INSTANCE.getImplementation().server();
        return server == null || ownerUUID == null ? null : server.getPlayerList().getPlayer(ownerUUID);
    }

    public boolean isLegendary() { return species.getLabels().contains("legendary"); }

    public boolean isMythical() { return species.getLabels().contains("mythical"); }

    public boolean isUltraBeast() { return species.getLabels().contains("ultra_beast"); }

    public Set<Mark> getMarks() { return marks; }

    /** Gives or takes away a mark. */
    public void exchangeMark(Mark mark, boolean give) {
        if (give) marks.add(mark);
        else marks.remove(mark);
    }
}
