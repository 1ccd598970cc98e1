// Stand-in for Minecraft's entity: its level and UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Entity {

    private final Level level;
    private final UUID id;

    /**
     * Takes its UUID; Minecraft's entity takes a type and level and picks a random UUID.
     */
    public Entity(Level level, UUID id) {
        this.level = level;
        this.id = id;
    }

    /** The level it is in. */
    public Level m_9236_() {
        return level;
    }

    /** Its UUID. */
    public UUID m_20148_() {
        return id;
    }
}
