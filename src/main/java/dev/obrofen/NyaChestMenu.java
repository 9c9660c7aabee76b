/*
 * Wraps a three-row chest menu for one server player, so that a left pickup or shift-click on a
 * chest stack can be held back for 10 ticks and replayed later, and so that gifts and removed
 * tools are noticed. Each click is checked first and may be deferred into `pending`. Otherwise
 * `transact` snapshots the 27 chest slots around the inherited click, and `changed` compares item
 * counts before and after. The deferred click is replayed from the broadcast override once game
 * time reaches `due`. On close, `ChestInteractions.closed` learns whether the chest held items at
 * open and whether a travel tool left it.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public final class NyaChestMenu extends ChestMenu {
    private final ServerPlayer owner; private final ChestBlockEntity chest; private final BlockPos pos;
    /**
     * `identity` is the bond object found for this position when the menu opens; the validity
     * check compares it with the current one, so a replaced bond invalidates the menu.
     */
    private final UUID identity; private final boolean initiallyNonempty;
    private boolean tookTool, closed; private Pending pending;
    /**
     * `expected` is a copy of the clicked stack, and `due` is the game time at which the held
     * click may be replayed.
     */
    private record Pending(int slot, int button, ClickType type, ItemStack expected, long due) {}
    public NyaChestMenu(int id, Inventory inv, ChestBlockEntity chest) {
        super(MenuType.f_39959_, id, inv, chest, 3);
        this.owner=(ServerPlayer)inv.f_35978_; this.chest=chest; this.pos=chest.m_58899_().m_7949_();
        this.identity=Bonds.get(owner.m_284548_()).object(owner.m_284548_(), pos);
        this.initiallyNonempty=!chest.m_7983_();
    }
    /**
     * The menu stays valid only for its owner, in the chest's level, while the block entity at
     * `pos` is still this chest and the bond identity is unchanged.
     */
    @Override public boolean m_6875_(Player p) { return super.m_6875_(p) && p==owner && owner.m_9236_()==chest.m_58904_() && owner.m_9236_().m_7702_(pos)==chest && identity.equals(Bonds.get(owner.m_284548_()).object(owner.m_284548_(),pos)); }
    public boolean holding() { return pending!=null; }
    private List<ItemStack> snapshot() { var a=new ArrayList<ItemStack>(); for(int i=0;i<27;i++) a.add(chest.m_8020_(i).m_41777_()); return a; }
    /**
     * Sums the sizes of all stacks with the same item and tags as `s`; stacks of 10 and 5
     * cobblestone give 15.
     */
    private int count(List<ItemStack> a, ItemStack s) { return a.stream().filter(x->ItemStack.m_150942_(x,s)).mapToInt(ItemStack::m_41613_).sum(); }
    @Override public void m_150399_(int slot,int button,ClickType type,Player p) {
        if (p!=owner || !m_6875_(p) || !p.m_6084_() || p.m_5833_()) {
            m_182423_(); return;
        }
        // While a delayed click is pending, every other chest click is rejected.
        if (pending!=null) {
            m_182423_();
            return;
        }
        // Only a left-button pickup or shift-click on a chest slot with an empty cursor can be
        // held back.
        if (slot>=0 && slot<27 && button==0 && (type==ClickType.PICKUP||type==ClickType.QUICK_MOVE) && m_142621_().m_41619_()) {
            ItemStack s=chest.m_8020_(slot); var before=snapshot();
            // The count test holds only when the clicked stack is the sole stack of its kind in
            // the chest: a 16 stack plus another 16 gives 32, not 16, so there is no cling.
            if (!s.m_41619_() && count(before,s)==s.m_41613_()
                    && ChestInteractions.roll(owner,chest,"chest_cling",0.22,80)) {
                // No chest item has been touched yet. The clicked copy is a menu-local snapshot,
                // not a second instance of the stack in the container.
                PrankRhythm.commit(owner,PrankRhythm.Kind.CHEST_CLING);
                pending=new Pending(slot,button,type,s.m_41777_(),owner.m_9236_().m_46467_()+10);
                ModNetwork.chestCue(owner,new ModNetwork.ChestCue(f_38840_,slot,1,s.m_41777_()));
                ChestInteractions.speak(owner,pos,"chest_cling");
                // The resync undoes the client's predicted pickup, since the server moved nothing.
                m_182423_(); return;
            }
        }
        transact(slot,button,type,p);
    }
    /**
     * The snapshot must be taken before the inherited click so that `changed` sees exactly what
     * this click moved.
     */
    private void transact(int slot,int button,ClickType type,Player p) { var before=snapshot(); super.m_150399_(slot,button,type,p); changed(before); m_38946_(); }
    private void changed(List<ItemStack> before) { var after=snapshot();
        // `tookTool` becomes true once any travel tool's total count drops, and stays true until
        // close.
        for(var s:before) if(!s.m_41619_()&&ChestInteractions.travelTool(s)&&count(after,s)<count(before,s)) tookTool=true;
        // Only the first slot whose valuable item grew and passed the roll gets a gift cue; the
        // `break` limits this to one reaction per click.
        for(int i=0;i<27;i++){var s=after.get(i); if(ChestInteractions.valuable(s)&&count(after,s)>count(before,s)&&ChestInteractions.roll(owner,chest,"chest_gift",0.35,80)){
            ModNetwork.chestCue(owner,new ModNetwork.ChestCue(f_38840_,i,0,s.m_41777_()));
            ChestInteractions.speak(owner,pos,"chest_gift");
            ModNetwork.send(owner,pos,1,Direction.UP,6); break;}}}
    /** Never replay a click against a later, user-owned stack. The exact slot and item stand in for a hold. */
    @Override public void m_38946_() {
        // `pending` is cleared before replay because `transact` calls this method again, and that
        // nested call must not replay a second time.
        if (pending!=null&&owner!=null&&owner.m_9236_().m_46467_()>=pending.due) {
            Pending q=pending; pending=null;
            // The replay is dropped silently unless the owner still has this menu open, is alive
            // and valid, has an empty cursor, and the slot still holds a stack identical to
            // `expected`.
            if (owner.f_36096_==this&&owner.m_6084_()&&m_6875_(owner)&&m_142621_().m_41619_()
                    &&ItemStack.m_41728_(chest.m_8020_(q.slot),q.expected)) transact(q.slot,q.button,q.type,owner);
        }
        super.m_38946_();
    }
    /**
     * `closed` makes repeated close calls no-ops, and the close reaction only runs for a living,
     * non-spectating owner whose menu is still valid.
     */
    @Override public void m_6877_(Player p) { if(closed)return; closed=true; pending=null; super.m_6877_(p); if(p==owner&&owner.m_6084_()&&!owner.m_5833_()&&m_6875_(owner)) ChestInteractions.closed(owner,chest,initiallyNonempty,tookTool); }
}
