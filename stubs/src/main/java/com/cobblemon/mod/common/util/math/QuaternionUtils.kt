// Stand-in for the Pokémon mod's quaternion helpers: a rotation from Euler angles in degrees.
package com.cobblemon.mod.common.util.math

import org.joml.Quaternionf
import org.joml.Vector3f

/** Sets the quaternion to the rotation by x, then y, then z degrees, and returns it. */
fun fromEulerXYZDegrees(quaternion: Quaternionf, angles: Vector3f): Quaternionf =
    quaternion.rotationXYZ(Math.toRadians(angles.x.toDouble()).toFloat(), Math.toRadians(angles.y.toDouble()).toFloat(),
        Math.toRadians(angles.z.toDouble()).toFloat())
