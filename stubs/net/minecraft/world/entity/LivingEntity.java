// Stand-in for Minecraft's living entity: health and the max health attribute.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    // A new entity has max health 20 and health 20.
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private float health = 20.0F;

    public LivingEntity(Level level, UUID id) {
        super(level, id);
    }

    /** The instance of an attribute; max health is the only one there is. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return maxHealth;
    }

    /** Max health: the max health attribute's value. */
    public float m_21233_() {
        return (float) maxHealth.m_22135_();
    }

    /** Health. */
    public float m_21223_() {
        return health;
    }

    /** Sets health. */
    public void m_21153_(float health) {
        // Stores any value; Minecraft clamps health to between 0 and max health.
        this.health = health;
    }
}
