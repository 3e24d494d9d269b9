package dev.telvitor.common.cobblemonsafari.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ReturnPointTest {

    @Test
    void theReturnPointSurvivesTheSessionsSaveAndLoad() {
        ReturnPoint point = new ReturnPoint(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.withDefaultNamespace("the_nether")), 12.5, 70.0, -3.25, 90.0F, -15.0F);
        SafariSession session = new SafariSession(UUID.randomUUID(), 6000, 6000, point, "test", 0);
        assertEquals(point, SafariSession.load(session.save()).returnPoint());
    }

    @Test
    void aPointWithoutItsLevelLoadsAsNone() {
        assertNull(ReturnPoint.load(new CompoundTag()));
    }
}
