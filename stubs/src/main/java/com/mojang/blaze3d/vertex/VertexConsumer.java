// Stand-in for Minecraft's VertexConsumer: takes the vertices of quads, one attribute at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** Starts a vertex at this (already transformed) position. */
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(new Vector3f(x, y, z));
        return addVertex(at.x, at.y, at.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor(alpha << 24 | red << 16 | green << 8 | blue);
    }

    default VertexConsumer setLight(int packedLight) { return this; }

    default VertexConsumer setOverlay(int packedOverlay) { return this; }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
