// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity direct, causing;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, Entity direct, Entity causing) {
        this.key = key; this.type = type; this.direct = direct; this.causing = causing;
    }

    public boolean m_276093_(ResourceKey<DamageType> k) { return key.equals(k); }
    /**
     * Tags come from a fixed table of two tags here, fire and explosion; the game reads damage
     * type tags from data.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return DamageTypes.inTag(tag, key); }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
