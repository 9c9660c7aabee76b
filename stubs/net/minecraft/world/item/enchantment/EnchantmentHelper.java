// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** Reads the stack's "Enchantments" list of {id, lvl} compounds. */
public class EnchantmentHelper {
    public static int m_44843_(Enchantment e, ItemStack stack) {
        CompoundTag tag = stack.m_41783_(); if (stack.m_41619_() || tag == null) return 0;
        ListTag list = tag.m_128437_("Enchantments", 10);
        // The game also raises negative levels to 0.
        for (int i = 0; i < list.size(); i++) if (e.id.equals(list.m_128728_(i).m_128461_("id"))) return Math.min(255, list.m_128728_(i).m_128451_("lvl"));
        return 0;
    }
}
