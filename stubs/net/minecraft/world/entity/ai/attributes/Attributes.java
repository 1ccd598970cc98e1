// Stand-in for Minecraft's attribute registry: only max health.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {

    /** Max health. */
    public static final Attribute f_22276_ = new Attribute();
}
