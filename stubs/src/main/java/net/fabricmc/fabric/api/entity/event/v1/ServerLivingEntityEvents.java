// Stand-in for Fabric API's ServerLivingEntityEvents: damage may be refused (false); deaths are told.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Fabric API also has other living-entity events, such as ALLOW_DEATH, which this stub leaves out.
 */
public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class, listeners -> (entity, source, amount) -> {
        for (AllowDamage l : listeners) if (!l.allowDamage(entity, source, amount)) return false;
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            listeners -> (entity, source) -> { for (AfterDeath l : listeners) l.afterDeath(entity, source); });

    private ServerLivingEntityEvents() {}

    @FunctionalInterface public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }

    @FunctionalInterface public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource damageSource); }
}
