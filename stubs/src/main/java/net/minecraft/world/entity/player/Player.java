// Stand-in for Minecraft's Player: a profile; stats are counted on the server player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public boolean hasPermissions(int level) { return false; }

    public void awardStat(Stat<?> stat, int amount) {}

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void resetStat(Stat<?> stat) {}

    public void sendSystemMessage(Component message) {}
}
