// Stand-in for Forge's event of a living entity's death.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingDeathEvent extends Event {

    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    /** The entity that died. */
    public LivingEntity getEntity() {
        return entity;
    }
}
