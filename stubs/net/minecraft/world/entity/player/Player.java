// Stand-in for Minecraft's player: a living entity with a profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Built directly here; Minecraft's player class is abstract.
 */
public class Player extends LivingEntity {

    private final GameProfile profile;

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
    }

    /** Its profile. */
    public GameProfile m_36316_() {
        return profile;
    }
}
