// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public void m_22100_(double value) { baseValue = value; }
    /** No modifiers are modelled: the value is the sanitized base value. */
    public double m_22135_() { return attribute.m_6740_(baseValue); }
}
