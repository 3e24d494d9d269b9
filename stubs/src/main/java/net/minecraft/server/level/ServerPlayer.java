// Stand-in for Minecraft's ServerPlayer: a connected player, its stats and the messages it was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ServerStatsCounter stats;
    private GameType gameMode = GameType.SURVIVAL;
    /** What this player was sent, for the console and for tests. */
    public final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
        this.stats = server.getPlayerList().getPlayerStats(this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server.getProfilePermissions(getGameProfile()), getGameProfile().getName(), server, this);
    }

    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Only instabuild and invulnerable follow the mode here. The game's game modes also set
        // flight, flying and whether the player may build.
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
    }

    /** The player's saved data: game mode and inventory (the level and place are the player list's). */
    @Override protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.putInt("playerGameType", gameMode.ordinal());
        tag.put("Inventory", getInventory().save(new net.minecraft.nbt.ListTag()));
    }

    @Override protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        // Indexing by ordinal throws on an id outside the known modes, where the game's id lookup
        // falls back to survival.
        setGameMode(GameType.values()[tag.getInt("playerGameType")]);
        getInventory().load(tag.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND));
    }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (level() != target) {
            if (level() instanceof ServerLevel old) old.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
            target.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override public Entity changeDimension(DimensionTransition to) {
        teleportTo(to.newLevel(), to.pos().x, to.pos().y, to.pos().z, to.yRot(), to.xRot());
        return this;
    }

    /** Chat, or (overlay) the action bar, which the console shows too. */
    @Override public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) sendSystemMessage(message, true);
        else sendSystemMessage(message);
    }

    /**
     * No sound reaches the player here, while the game sends the sound to the player's client.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private net.minecraft.server.PlayerAdvancements advancements;

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        if (advancements == null) {
            advancements = new net.minecraft.server.PlayerAdvancements(this,
                    server.getWorldPath(net.minecraft.world.level.storage.LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(getUUID() + ".json"));
        }
        return advancements;
    }

    @Override public MinecraftServer getServer() { return server; }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }

    /** A player's tick also counts down their item cooldowns and ticks the items they carry. */
    @Override public void tick() {
        super.tick();
        cooldowns.tick();
        getInventory().tick();
    }

    public ServerStatsCounter getStats() { return stats; }

    @Override public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    @Override public void resetStat(Stat<?> stat) { stats.setValue(this, stat, 0); }

    /** A message to this player alone; the console shows it too. */
    @Override public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
        server.console.println("[to " + getGameProfile().getName() + "] " + standin.launcher.Console.text(message));
    }

    /** Chat (or, with overlay, the action bar) as the player's client receives it. */
    public void sendSystemMessage(Component message, boolean overlay) {
        received.add(message);
        if (overlay) server.console.println("[to " + getGameProfile().getName() + ", action bar] " + standin.launcher.Console.text(message));
    }
}
