// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {

    public ServerPlayer(GameProfile profile) {
        // Each gets a new server-side level; Minecraft's takes the server's.
        super(new Level(false), profile);
    }
}
