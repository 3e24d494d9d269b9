// Stand-in for the Pokémon mod's PoseType: the poses a Pokémon model can take.
package com.cobblemon.mod.common.entity

enum class PoseType { STAND, WALK, PROFILE, PORTRAIT }
