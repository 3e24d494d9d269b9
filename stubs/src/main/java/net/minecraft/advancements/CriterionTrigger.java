// Stand-in for Minecraft's CriterionTrigger: a trigger type that reads its criteria's conditions with a codec.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
