// Launcher part (stands in for a player looking around for the Pokémon mod's NPCs and walking up to one): console actions.
package standin.launcher;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * {@code npcs <player>}: the NPCs within 64 blocks of the player (class, tags, position). {@code goto <player> <class>}:
 * the player walks up to the nearest NPC of that class (its id, or only its path) within 64 blocks and stands one
 * block in front of it, facing it (then {@code cobblemon talk} talks to it).
 */
final class NpcActions {
    private static final double REACH = 64;

    private NpcActions() {}

    static void register(Console console) {
        console.register("npcs", "<player>", call -> {
            ServerPlayer player = call.player(0);
            List<NPCEntity> npcs = near(player, null);
            if (npcs.isEmpty()) call.print("No NPC near " + player.getName().getString());
            for (NPCEntity npc : npcs) call.print("  " + name(npc) + " " + npc.getTags() + " at " + npc.blockPosition().toShortString());
        });
        console.register("goto", "<player> <npc class>", call -> {
            ServerPlayer player = call.player(0);
            List<NPCEntity> npcs = near(player, call.arg(1));
            if (npcs.isEmpty()) throw new Console.Failure("No " + call.arg(1) + " within " + (int) REACH + " blocks of " + player.getName().getString());
            NPCEntity npc = npcs.getFirst();
            Direction front = Direction.fromYRot(npc.getYRot());
            player.moveTo(npc.getX() + front.getStepX(), npc.getY(), npc.getZ() + front.getStepZ(), front.getOpposite().toYRot(), 0);
            call.print("* " + player.getName().getString() + " walks up to " + name(npc) + " at " + npc.blockPosition().toShortString());
        });
    }

    /** NPCs near the player, nearest first; of one class when it is given. */
    private static List<NPCEntity> near(ServerPlayer player, String npcClass) {
        AABB area = player.getBoundingBox().inflate(REACH);
        return player.level().getEntitiesOfClass(NPCEntity.class, area, npc -> npcClass == null || npc.getNpc() != null
                        && (npc.getNpc().getResourceIdentifier().toString().equals(npcClass)
                        || npc.getNpc().getResourceIdentifier().getPath().equals(npcClass)))
                .stream().sorted(Comparator.comparingDouble(npc -> npc.distanceToSqr(player))).toList();
    }

    private static String name(NPCEntity npc) {
        return npc.getNpc() == null ? "an NPC" : npc.getNpc().getResourceIdentifier().toString();
    }
}
