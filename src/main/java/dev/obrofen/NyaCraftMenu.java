/*
 * Server-side crafting-table menu that can take a crafted result into a one-slot escrow, then
 * either drop it beside the table or make it fly across the screen until the player hits the
 * moving target or time runs out. The click handler validates each click and may start this mishap
 * through `beginResultEvent`. Client messages reach `catchResult`, `pointer` and `tap`, while
 * `advance` steps the motion, ends overdue flights and undoes swaps recorded by `rememberMove`. An
 * extra slot shows a per-table, per-player cashback container that `refund` may fill with one
 * consumed ingredient after a real craft. The `familiar` data slot is set when the table's bond
 * was last seen at another place.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class NyaCraftMenu extends CraftingMenu {
    /**
     * The inherited menu uses slot 0 for the result, 1 to 9 for the grid and 10 to 45 for the
     * player inventory, so the slot added in the constructor gets index 46.
     */
    public static final int CASHBACK_SLOT = 46;
    /**
     * While `fake` is 0 or more, the result cannot be taken and a click on it only taps; `moved`
     * is a grid slot the player is apologised to for when clicked.
     */
    public int fake = -1, taps, moved = -1; private long lastTap = -1, nextMishap; private final Player owner; private final ContainerLevelAccess location; private SimpleContainer cashback = new SimpleContainer(1); private final SimpleContainer escrow=new SimpleContainer(1);
    /**
     * `lastPointer` starts at -100 so the first pointer update always passes the 2-tick gap.
     */
    private CraftFlight.Motion motion; private long lastPointer=-100, lastMotion=-1; private UUID identity, flightToken; private int flightSeed; private long flightStart;
    private int bounceFrom=-1,bounceTo=-1; private long bounceAt; private List<ItemStack> bounceGrid=List.of();
    public final DataSlot familiar = DataSlot.m_39401_();
    public NyaCraftMenu(int id, Inventory inv) { this(id, inv, ContainerLevelAccess.f_39287_); }
    public NyaCraftMenu(int id, Inventory inv, ContainerLevelAccess access) {
        // `identity` is only resolved when the access has a level and position; with the
        // null-access constructor it stays null, the server-side validity check then fails, and
        // `cashback` stays a plain local one-slot container.
        super(id, inv, access); owner=inv.f_35978_; location=access; if(owner instanceof ServerPlayer sp)access.m_39292_((l,p)->identity=Bonds.get(sp.m_284548_()).object(sp.m_284548_(),p)); if(owner instanceof ServerPlayer sp&&identity!=null)cashback=Bonds.get(sp.m_284548_()).cashback(identity,sp.m_20148_()); var old=m_38853_(0);
        // The replacement result slot reuses the original slot's container and screen position.
        var result = new ResultSlot(owner,(CraftingContainer)m_38853_(1).f_40218_,old.f_40218_,0,old.f_40220_,old.f_40221_) {
            @Override public boolean m_8010_(Player p){return fake<0&&!isFlying()&&super.m_8010_(p);}
            @Override public void m_142406_(Player p, ItemStack stack) {
                // The grid is copied before taking the result so that `refund` can see which
                // ingredients the craft consumed.
                List<ItemStack> before=grid(); super.m_142406_(p,stack);
                if(p instanceof ServerPlayer sp&&valid(sp))refund(sp,before);
            }
        };
        // The replacement keeps menu index 0 and takes the original result slot's place in the
        // slot list, so slot numbering is unchanged.
        result.f_40219_=0; f_38839_.set(0, result);
        // The cashback slot refuses insertion, so items can only be taken out of it.
        m_38897_(new Slot(cashback,0,151,18){@Override public boolean m_5857_(ItemStack s){return false;}});
        // The place is stored as dimension id, a colon and the packed block position. If an
        // earlier visit recorded a different place, `familiar` is set to 1 and particles appear
        // above the table.
        m_38895_(familiar); if(owner instanceof ServerPlayer sp)access.m_39292_((l,p)->{var data=Bonds.get(sp.m_284548_());var b=data.bond(identity,sp.m_20148_());String here=l.m_46472_().m_135782_()+":"+p.m_121878_(); if(!b.tablePlace.isEmpty()&&!b.tablePlace.equals(here)&&b.visits>0){familiar.m_6422_(1);sp.m_284548_().m_8767_(ParticleTypes.f_123750_,p.m_123341_()+.5,p.m_123342_()+1.15,p.m_123343_()+.5,3,.22,.12,.22,0);} b.tablePlace=here;data.m_77762_();});
    }
    @Override public MenuType<?> m_6772_() { return TsundereBlocks.CRAFT_MENU.get(); }
    @Override public boolean m_6875_(Player p) {
        if(!super.m_6875_(p))return false;
        // On the server the menu also needs the same level, a loaded position and an unchanged
        // bond identity; with no location it falls back to false.
        if(p instanceof ServerPlayer sp)return location.m_39299_((l,pos)->l==sp.m_9236_()&&l.m_46805_(pos)&&identity!=null&&identity.equals(Bonds.get(sp.m_284548_()).object(sp.m_284548_(),pos)),false);
        return true;
    }
    public boolean isFlying(){return flightToken!=null;}
    public UUID flightToken(){return flightToken;} public int flightSeed(){return flightSeed;} public long flightStart(){return flightStart;}
    public ItemStack pendingResult(){return escrow.m_8020_(0).m_41777_();}
    /**
     * `valid` adds to the validity check that the owner has this menu open, is alive and not
     * spectating, and that the block is still a crafting table.
     */
    private boolean valid(ServerPlayer p){return p==owner&&p.f_36096_==this&&p.m_6084_()&&!p.m_5833_()&&m_6875_(p)&&location.m_39299_((l,pos)->l==p.m_9236_()&&l.m_46805_(pos)&&l.m_8055_(pos).m_60713_(Blocks.f_50091_)&&identity!=null&&identity.equals(Bonds.get(p.m_284548_()).object(p.m_284548_(),pos)),false);}
    private List<ItemStack> grid(){var a=new ArrayList<ItemStack>();for(int i=1;i<=9;i++)a.add(m_38853_(i).m_7993_().m_41777_());return a;}
    /**
     * A tap clears `fake` at most once per game tick, and sends a visual with -1 indices and an
     * empty stack so the client resets.
     */
    public void tap(ServerPlayer p){ if(fake<0||!valid(p)||isFlying()||lastTap==p.m_9236_().m_46467_()) return; lastTap=p.m_9236_().m_46467_(); fake=-1; ModNetwork.craft(p,new ModNetwork.CraftVisual(f_38840_,-1,-1,-1,ItemStack.f_41583_)); m_182423_(); }
    @Override public void m_150399_(int slot,int button,ClickType type,Player player){
        if(!(player instanceof ServerPlayer p)){super.m_150399_(slot,button,type,player);return;} PrankRhythm.activity(p);
        if(!valid(p)){m_182423_();return;}
        if(isFlying()){m_182423_();return;} // clicks are ignored while the result is in flight
        // While the result is fake, a click on it only counts as a tap.
        if(slot==0&&fake>=0){tap(p);m_182423_();return;}
        // Clicking the slot a stack was moved into cancels the pending move back.
        if(slot==moved){MenuReactions.apologize(p);moved=-1;bounceTo=-1;}
        // A mishap needs a plain left pickup or shift-click on a filled result with an empty
        // cursor, mishaps enabled in config, and the 100-tick cooldown from the last event to have
        // run out.
        if(slot==0&&button==0&&(type==ClickType.PICKUP||type==ClickType.QUICK_MOVE)&&m_142621_().m_41619_()&&m_38853_(0).m_6657_()&&ModConfig.CRAFTING_MISHAPS.get()&&p.m_9236_().m_46467_()>=nextMishap){
            Bonds d=Bonds.get(p.m_284548_());boolean drop=!d.hasSeen(p,"craft_drop"),fly=!drop&&!d.hasSeen(p,"craft_flight");
            // The first mishap is always a drop and the second a flight; after both are seen, a
            // roll of 0 to 99 gives a drop on 0 to 3 (4%), a flight on 4 to 8 (5%), and a normal
            // click otherwise.
            if(!drop&&!fly){int r=p.m_217043_().m_188503_(100);drop=r<4;fly=r>=4&&r<9;}
            // Once the rhythm allows a mishap, the click is consumed even if the event fails to
            // start; it is only marked as seen and committed on success.
            if((drop||fly)&&PrankRhythm.allows(p,fly?PrankRhythm.Kind.CRAFT_FLIGHT:PrankRhythm.Kind.CRAFT_DROP)){if(beginResultEvent(p,fly)){PrankRhythm.commit(p,fly?PrankRhythm.Kind.CRAFT_FLIGHT:PrankRhythm.Kind.CRAFT_DROP);d.markSeen(p,fly?"craft_flight":"craft_drop");}return;}
        }
        super.m_150399_(slot,button,type,player);
    }
    public boolean beginResultEvent(ServerPlayer p,boolean fly){
        if(!valid(p)||isFlying()||fake>=0||!m_142621_().m_41619_()||!m_38853_(0).m_6657_()) return false;
        // The real pickup runs through the inherited handler, so ingredients are consumed and the
        // take hook (and `refund`) runs before the carried result moves into escrow.
        super.m_150399_(0,0,ClickType.PICKUP,p);var result=m_142621_();if(result.m_41619_())return false;
        m_142503_(ItemStack.f_41583_);escrow.m_6836_(0,result);nextMishap=p.m_9236_().m_46467_()+100;
        // The seed drives both the server motion and the client's copy, and `lastPointer` is reset
        // so the first pointer update of this flight is accepted.
        if(fly){flightToken=UUID.randomUUID();flightStart=p.m_9236_().m_46467_();flightSeed=p.m_217043_().m_188502_();motion=new CraftFlight.Motion(flightSeed);lastMotion=p.m_9236_().m_46467_();lastPointer=-100;ModNetwork.flight(p,new ModNetwork.CraftFlightState(f_38840_,flightToken,flightSeed,true,result.m_41777_()));MenuReactions.craftReaction(p,"craft_flight");}
        else dropResult(p,true);
        m_182423_();return true;
    }
    public void catchResult(ServerPlayer p,UUID token,double age,double x,double y){
        // A catch counts only for the current token, within 140 ticks, and with a client age that
        // is finite, between 0 and 120, and within 20 ticks of the server's count. For example, at
        // 50 server ticks an age of 65 passes but 75 is rejected; the point must also hit the
        // motion.
        if(!valid(p)||!isFlying()||!flightToken.equals(token))return;long now=p.m_9236_().m_46467_();long ticks=now-flightStart;if(ticks>BASE_FLIGHT_TICKS||!Double.isFinite(age)||age<0||age>120||Math.abs(age-ticks)>20||motion==null||!motion.hit(x,y))return;
        // The caught result goes to an empty cursor, or otherwise into the inventory, falling back
        // to a drop at the player.
        ItemStack result=escrow.m_8016_(0);endFlight(p);MenuReactions.craftReaction(p,"craft_caught");if(m_142621_().m_41619_())m_142503_(result);else give(p,result);m_182423_();
    }
    private static final long BASE_FLIGHT_TICKS=140;
    /**
     * The token is cleared before the stop message, and the message is only sent if a flight
     * existed.
     */
    private void endFlight(ServerPlayer p){UUID t=flightToken;flightToken=null;motion=null;if(t!=null)ModNetwork.flight(p,new ModNetwork.CraftFlightState(f_38840_,t,0,false,ItemStack.f_41583_));}
    private static void give(ServerPlayer p,ItemStack s){if(!s.m_41619_()&&!p.m_150109_().m_36054_(s))p.m_36176_(s,false);}
    private void dropResult(ServerPlayer p,boolean close){
        ItemStack result=escrow.m_8016_(0);endFlight(p);
        if(!result.m_41619_()){
            // The item spawns 0.7 above the table's centre, or 1 block above the player when there
            // is no location.
            Vec3 at=location.m_39299_((l,pos)->Vec3.m_82512_(pos).m_82520_(0,.7,0),p.m_20182_().m_82520_(0,1,0));
            // The sideways push runs perpendicular to the player's horizontal look direction, 0.24
            // to a random side.
            Vec3 side=new Vec3(p.m_20154_().f_82481_,0,-p.m_20154_().f_82479_).m_82541_().m_82490_(p.m_217043_().m_188499_()?.24:-.24);
            // A 40-tick pickup delay applies to the dropped item; if the level refuses the entity,
            // the stack goes to the player.
            ItemEntity e=new ItemEntity(p.m_9236_(),at.f_82479_,at.f_82480_,at.f_82481_,result);e.m_20334_(side.f_82479_,.24,side.f_82481_);e.m_32010_(40);if(!p.m_284548_().m_7967_(e))give(p,result);
        }
        // The menu is only closed if it is still the player's open menu, and the drop reaction
        // only plays when something was dropped.
        if(close&&p.f_36096_==this){if(!result.m_41619_())MenuReactions.craftReaction(p,"craft_drop");p.m_6915_();}
    }
    public void advance(ServerPlayer p){
        // An invalid menu during a flight closes the player's screen, and closing then handles the
        // escrow.
        if(isFlying()&&!valid(p)){p.m_6915_();return;}
        if(isFlying()&&p.m_9236_().m_46467_()-flightStart>=BASE_FLIGHT_TICKS){dropResult(p,true);return;}
        // Motion steps at most once per game tick, and position frames are sent only on even
        // ticks.
        if(isFlying()&&motion!=null&&lastMotion!=p.m_9236_().m_46467_()){lastMotion=p.m_9236_().m_46467_();motion.step();if(lastMotion%2==0)ModNetwork.flightFrame(p,new ModNetwork.CraftFlightFrame(f_38840_,flightToken,motion.x,motion.y));}
        // 35 ticks after `rememberMove`, the stack goes back from `bounceTo` to `bounceFrom`, but
        // only if the grid still matches the recorded copy, nothing is flying and the original
        // slot is empty; `bounceTo` is reset either way.
        if(bounceTo>0&&p.m_9236_().m_46467_()>=bounceAt){List<ItemStack>now=grid();boolean same=now.size()==bounceGrid.size();for(int i=0;i<now.size()&&same;i++)same=ItemStack.m_41728_(now.get(i),bounceGrid.get(i));int backTo=bounceFrom,backFrom=bounceTo;bounceTo=-1;if(same&&!isFlying()&&valid(p)&&m_38853_(backTo).m_7993_().m_41619_()){ItemStack s=m_38853_(backFrom).m_7993_().m_41777_();MenuReactions.moveStack(this,backFrom,backTo);moved=-1;ModNetwork.craft(p,new ModNetwork.CraftVisual(f_38840_,fake,backFrom,backTo,s));}}
    }
    public double flightX(){return motion==null?0:motion.x;} public double flightY(){return motion==null?0:motion.y;}
    /**
     * Pointer updates are limited to one per 2 ticks, and need screen sizes from 64 to 4096 with a
     * finite point inside the screen.
     */
    public void pointer(ServerPlayer p,UUID token,int w,int h,double x,double y){long now=p.m_9236_().m_46467_();if(!valid(p)||!isFlying()||!flightToken.equals(token)||motion==null||now-lastPointer<2||w<64||h<64||w>4096||h>4096||!Double.isFinite(x)||!Double.isFinite(y)||x<0||y<0||x>w||y>h)return;lastPointer=now;motion.pointer(w,h,x,y);}
    public void rememberMove(int from,int to,long now){bounceFrom=from;bounceTo=to;bounceAt=now+35;bounceGrid=grid();}
    private void refund(ServerPlayer p,List<ItemStack> before){
        // No refund is given below trust 30.
        Bonds d=Bonds.get(p.m_284548_());var b=d.bond(identity,p.m_20148_());p.m_284548_().m_7654_().m_129783_().m_46467_();if(b.trust<30)return;var history=CashbackHistory.get(p.m_284548_());var eligible=new ArrayList<ItemStack>();
        // A grid slot is a candidate when it lost items, for example 3 planks before and 2 after
        // loses 1. It must also have no tag, not be damageable, have no crafting remainder and not
        // be in the recent history. Each item type appears only once, and only while the cashback
        // slot is empty or holds the same item with room.
        for(int i=0;i<9;i++){var old=before.get(i);var after=m_38853_(i+1).m_7993_();if(old.m_41619_()||old.m_41782_()||old.m_41763_()||old.hasCraftingRemainingItem()||history.contains(p.m_20148_(),old.m_41720_()))continue;int lost=old.m_41613_()-(ItemStack.m_150942_(old,after)?after.m_41613_():0);if(lost<=0)continue;var one=old.m_41777_();one.m_41764_(1);var at=cashback.m_8020_(0);if((at.m_41619_()||ItemStack.m_150942_(at,one)&&at.m_41613_()<at.m_41741_())&&eligible.stream().noneMatch(s->s.m_150930_(one.m_41720_())))eligible.add(one);}
        // With trust 30 or more and at least one candidate, a 15% roll adds one random candidate
        // to the slot, and the history remembers it so it isn't handed back again soon.
        if(eligible.isEmpty()||p.m_217043_().m_188500_()>=.15)return;var one=eligible.get(p.m_217043_().m_188503_(eligible.size()));history.remember(p.m_20148_(),one.m_41720_());var at=cashback.m_8020_(0);if(at.m_41619_())cashback.m_6836_(0,one);else{at.m_41769_(1);cashback.m_6596_();}d.m_77762_();MenuReactions.craftReaction(p,"craft_cashback");
    }
    /**
     * Shift-clicking the cashback slot moves its stack into the inventory slots 10 to 45, filling
     * from the end, and returns a copy of the original.
     */
    @Override public ItemStack m_7648_(Player p,int slot){ if(slot==0&&(fake>=0||isFlying())) return ItemStack.f_41583_; if(slot==CASHBACK_SLOT){Slot held=m_38853_(slot);if(!held.m_6657_())return ItemStack.f_41583_;var s=held.m_7993_();var copy=s.m_41777_();if(!m_38903_(s,10,46,true))return ItemStack.f_41583_;if(s.m_41619_())held.m_5852_(ItemStack.f_41583_);else held.m_6654_();held.m_142406_(p,s);return copy;}return super.m_7648_(p,slot);}
    /**
     * On close, an active flight drops the result at the loaded table without reopening anything,
     * or otherwise just ends. Whatever remains in escrow is then returned to the player.
     */
    @Override public void m_6877_(Player p){if(p instanceof ServerPlayer sp){if(isFlying()&&location.m_39299_((l,pos)->l==sp.m_9236_()&&l.m_46805_(pos),false))dropResult(sp,false);else endFlight(sp);m_150411_(p,escrow);}super.m_6877_(p);}
}
