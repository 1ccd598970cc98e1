// Stand-in for Minecraft's attribute instance: one value, which the server sets.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {

    private double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    /** Its value. */
    public double m_22135_() {
        return value;
    }

    /**
     * Sets the value outright; in Minecraft the value is a base value with modifiers applied.
     */
    public void setValue(double value) {
        this.value = value;
    }
}
