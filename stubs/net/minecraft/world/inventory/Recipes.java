// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The stand-in's small table of plain vanilla crafting recipes (shaped ones match mirrored too). */
final class Recipes {
    private record R(String[] rows, Item[] keys, Item result, int count) {}
    private static final List<R> ALL = List.of(
        new R(null, new Item[]{Items.OAK_LOG}, Items.OAK_PLANKS, 4),
        new R(new String[]{"a", "a"}, new Item[]{Items.OAK_PLANKS}, Items.STICK, 4),
        new R(new String[]{"aa", "aa"}, new Item[]{Items.OAK_PLANKS}, Items.f_41960_, 1),
        new R(new String[]{"aaa", "a a", "aaa"}, new Item[]{Items.OAK_PLANKS}, Items.f_42009_, 1),
        new R(new String[]{"aaa", "a a", "aaa"}, new Item[]{Items.f_42594_}, Items.f_41962_, 1),
        new R(new String[]{"a", "b"}, new Item[]{Items.f_42413_, Items.STICK}, Items.TORCH, 4),
        new R(new String[]{"aaa", " b ", " b "}, new Item[]{Items.OAK_PLANKS, Items.STICK}, Items.WOODEN_PICKAXE, 1),
        new R(new String[]{"aaa", " b ", " b "}, new Item[]{Items.f_42416_, Items.STICK}, Items.f_42385_, 1),
        new R(null, new Item[]{Items.f_42416_, Items.FLINT}, Items.f_42409_, 1));

    static ItemStack craft(CraftingContainer grid) {
        int w = grid.m_39347_(), h = grid.m_39346_(), x0 = w, y0 = h, x1 = -1, y1 = -1;
        List<Item> present = new ArrayList<>();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            ItemStack s = grid.m_8020_(x + y * w); if (s.m_41619_()) continue;
            present.add(s.m_41720_()); x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
        }
        if (present.isEmpty()) return ItemStack.f_41583_;
        // Only the nine recipes in ALL can be crafted, unlike the game, which matches every loaded
        // recipe.
        for (R r : ALL) if (r.rows == null ? shapeless(r, present) : fits(r, grid, x0, y0, x1 - x0 + 1, y1 - y0 + 1)) return new ItemStack(r.result, r.count);
        return ItemStack.f_41583_;
    }
    private static boolean shapeless(R r, List<Item> present) {
        List<Item> left = new ArrayList<>(present);
        // Each key is one exact item, so planks come only from an oak log and torches only from
        // coal, where the game's recipes also accept tagged alternatives such as charcoal.
        for (Item k : r.keys) if (!left.remove(k)) return false;
        return left.isEmpty();
    }
    private static boolean fits(R r, CraftingContainer grid, int x0, int y0, int bw, int bh) {
        if (r.rows.length != bh || r.rows[0].length() != bw) return false;
        for (int m = 0; m < 2; m++) {
            boolean ok = true;
            for (int y = 0; y < bh && ok; y++) for (int x = 0; x < bw && ok; x++) {
                char c = r.rows[y].charAt(m == 0 ? x : bw - 1 - x);
                ItemStack s = grid.m_8020_(x0 + x + (y0 + y) * grid.m_39347_());
                ok = c == ' ' ? s.m_41619_() : s.m_150930_(r.keys[c - 'a']);
            }
            if (ok) return true;
        }
        return false;
    }
}
