// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots, a carried stack, clicks, data slots and listeners told about changes by broadcastChanges. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    protected AbstractContainerMenu(MenuType<?> type, int id) { menuType = type; f_38840_ = id; }

    public MenuType<?> m_6772_() { if (menuType == null) throw new UnsupportedOperationException("menu has no type"); return menuType; }
    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    protected Slot m_38897_(Slot s) { s.f_40219_ = f_38839_.size(); f_38839_.add(s); lastSlots.add(ItemStack.f_41583_); return s; }
    protected DataSlot m_38895_(DataSlot d) { dataSlots.add(d); return d; }
    protected void m_38884_(ContainerData data) { for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39403_(data, i)); }
    /** Player inventory rows then hotbar, at the usual screen offsets. */
    protected void addPlayerSlots(Inventory inv, int x, int y) {
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, x + c * 18, y + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, x + c * 18, y + 58));
    }
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public void m_38893_(ContainerListener l) { if (!listeners.contains(l)) { listeners.add(l); m_38946_(); } }
    public void m_38943_(ContainerListener l) { listeners.remove(l); }
    /**
     * Only listeners are told about changes; the game also sends slot and carried-stack changes to
     * the client, which this stub does not.
     */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                ItemStack copy = now.m_41777_(); lastSlots.set(i, copy);
                for (ContainerListener l : List.copyOf(listeners)) l.m_7934_(this, i, copy);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) if (dataSlots.get(i).m_39409_()) for (ContainerListener l : List.copyOf(listeners)) l.m_142153_(this, i, dataSlots.get(i).m_6501_());
    }
    /** The game resends every slot to the client here; the stand-in has no client copy, so there is nothing to send. */
    public void m_182423_() {}
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack s) { carried = s; }
    public void m_6199_(Container c) { m_38946_(); }

    /**
     * Only PICKUP with button 0 or 1, QUICK_MOVE, SWAP and THROW do anything in this stub; CLONE,
     * QUICK_CRAFT and PICKUP_ALL clicks are ignored, while the game handles them as creative
     * copying, drag spreading and double-click gathering.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP && (button == 0 || button == 1)) {
            if (slotId == -999) { if (!carried.m_41619_()) player.m_36176_(button == 0 ? take(carried.m_41613_()) : take(1), true); return; }
            if (slotId < 0 || slotId >= f_38839_.size()) return;
            Slot slot = m_38853_(slotId); ItemStack here = slot.m_7993_();
            if (here.m_41619_()) { if (!carried.m_41619_()) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1); }
            else if (slot.m_8010_(player)) {
                if (carried.m_41619_()) carried = slot.m_150647_(button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2, Integer.MAX_VALUE, player);
                else if (slot.m_5857_(carried)) {
                    if (ItemStack.m_150942_(here, carried)) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                    else if (carried.m_41613_() <= slot.m_5866_(carried)) { ItemStack c = carried; carried = here; slot.m_5852_(c); }
                } else if (ItemStack.m_150942_(here, carried)) {
                    ItemStack taken = slot.m_150647_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                    carried.m_41769_(taken.m_41613_());
                }
            }
            slot.m_6654_();
        } else if (type == ClickType.QUICK_MOVE && slotId >= 0 && slotId < f_38839_.size()) {
            Slot slot = m_38853_(slotId); if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
        } else if (type == ClickType.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = m_38853_(slotId); Inventory inv = player.m_150109_(); ItemStack hot = inv.m_8020_(button), here = slot.m_7993_();
            if (!here.m_41619_() && !slot.m_8010_(player) || !hot.m_41619_() && !slot.m_5857_(hot)) return;
            inv.m_6836_(button, here); slot.m_5852_(hot); if (!here.m_41619_()) slot.m_142406_(player, here);
        } else if (type == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = m_38853_(slotId); if (!slot.m_6657_()) return;
            ItemStack thrown = slot.m_150647_(button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
            if (!thrown.m_41619_()) player.m_36176_(thrown, true);
        }
    }
    /** Shift-click helper: mover moves the stack somewhere; a crafting result reports the taken part, drops any rest. */
    protected ItemStack quickMove(Player player, int index, Predicate<ItemStack> mover, boolean result) {
        Slot slot = m_38853_(index); if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack s = slot.m_7993_(), copy = s.m_41777_();
        if (!mover.test(s)) return ItemStack.f_41583_;
        if (s.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        slot.m_142406_(player, result ? copy.m_255036_(copy.m_41613_() - s.m_41613_()) : s);
        if (result && !s.m_41619_()) player.m_36176_(s, false);
        return copy;
    }
    private ItemStack take(int n) { ItemStack s = carried.m_41620_(n); if (carried.m_41619_()) carried = ItemStack.f_41583_; return s; }

    /** Merges into matching stacks in [start, end) then fills empty slots; true if anything moved. */
    protected boolean m_38903_(ItemStack s, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !s.m_41619_(); pass++)
            for (int k = 0; k < end - start && !s.m_41619_(); k++) {
                Slot slot = m_38853_(reverse ? end - 1 - k : start + k); ItemStack here = slot.m_7993_();
                if (pass == 0 && (here.m_41619_() || !ItemStack.m_150942_(here, s) || !s.m_41753_())) continue;
                if (pass == 1 && !here.m_41619_()) continue;
                int before = s.m_41613_(); slot.m_150656_(s, before); moved |= s.m_41613_() < before;
            }
        return moved;
    }
    /** Gives the player back what is left in the carried stack. */
    public void m_6877_(Player player) {
        // The carried stack always goes back into the inventory; the game drops it instead when
        // the player is dead or has disconnected.
        if (!carried.m_41619_()) { player.m_150109_().m_150079_(carried); carried = ItemStack.f_41583_; }
    }
    protected void m_150411_(Player player, Container c) {
        // Likewise, the container's items always return to the inventory, while the game drops
        // them for a dead or disconnected player.
        for (int i = 0; i < c.m_6643_(); i++) { ItemStack s = c.m_8016_(i); if (!s.m_41619_()) player.m_150109_().m_150079_(s); }
    }
}
