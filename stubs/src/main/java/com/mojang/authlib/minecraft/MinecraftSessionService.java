// Stand-in for authlib's MinecraftSessionService: an offline server's, which knows no profile textures.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public interface MinecraftSessionService {
    MinecraftSessionService OFFLINE = profile -> MinecraftProfileTextures.EMPTY;

    MinecraftProfileTextures getTextures(GameProfile profile);
}
