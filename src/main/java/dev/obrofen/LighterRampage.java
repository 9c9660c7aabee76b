/*
 * Runs a timed "lighter rampage" for one player at a time per UUID, started by the obrofen
 * commands, by startNatural, or by the other public start methods. Each scene is stored in the
 * shared static map `active`. The player tick handler calls advance, which ends the scene when any
 * stop condition holds, or else makes at most one ignite attempt every 8 ticks. Targets come from
 * a cached TNT queue first, then the ground under nearby mobs, then random spots. Held scenes
 * ignite through the player's normal block-use path, while pocket scenes use an inventory stack
 * directly. Toss, logout and server-stop events discard scenes.
 */
package dev.obrofen;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class LighterRampage {
  /**
   * Mutable per-player scene state; times are level-time values read from the player's level.
   * `end` stays -1 until the first action, which advance uses to mean "not yet running".
   */
  private static final class Scene {
    final ResourceKey<Level> dimension;
    final long begin;
    long end=-1; long nextAction; long heldSince=-1; long nextTntScan;
    final ArrayDeque<BlockPos> tntTargets=new ArrayDeque<>();
    boolean voiced, pocket, introduced; ItemStack pocketStack;
    /**
     * The start is delayed by seconds*20, so seconds=2 sets begin 40 after the current level time.
     */
    Scene(ServerPlayer p,int seconds){dimension=p.m_9236_().m_46472_();begin=p.m_9236_().m_46467_()+seconds*20L;}
  }
  /**
   * Plain HashMap touched only from the command, tick and event handlers shown here; it is keyed
   * by player UUID, so starting again replaces the old scene.
   */
  private static final Map<UUID,Scene> active = new HashMap<>();

  @SubscribeEvent public static void commands(RegisterCommandsEvent e){
    // Both subcommands require permission level 2 and act on the command's own player; executes
    // returns 1 on success and 0 when start refuses.
    e.getDispatcher().register(Commands.m_82127_("obrofen")
        .then(Commands.m_82127_("lighter").requires(s->s.m_6761_(2))
            .executes(c->start(c.getSource().m_81375_(),0)?1:0)
            .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0,3600))
                .executes(c->start(c.getSource().m_81375_(),IntegerArgumentType.getInteger(c,"seconds"))?1:0)))
        .then(Commands.m_82127_("lighter_stop").requires(s->s.m_6761_(2))
            .executes(c->{active.remove(c.getSource().m_81375_().m_20148_());return 1;})));
  }
  /**
   * Main hand wins when both hands hold the lighter item; null means neither does.
   */
  private static InteractionHand hand(ServerPlayer p){
    if(p.m_21205_().m_150930_(Items.f_42409_)) return InteractionHand.MAIN_HAND;
    return p.m_21206_().m_150930_(Items.f_42409_)?InteractionHand.OFF_HAND:null;
  }
  public static boolean startNatural(ServerPlayer p, boolean pocket){
    // Pacing is committed only after a scene actually starts, so a refused start does not use up
    // the LIGHTER slot.
    if(!PrankRhythm.allows(p, PrankRhythm.Kind.LIGHTER)) return false;
    boolean ok=pocket ? startPocket(p) : start(p,2);
    if(ok) PrankRhythm.commit(p, PrankRhythm.Kind.LIGHTER);
    return ok;
  }
  public static boolean start(ServerPlayer p){return start(p,2);}
  public static void cancel(ServerPlayer p){active.remove(p.m_20148_());}
  public static boolean start(ServerPlayer p,int seconds){
    // Seconds are bounded to 0..3600 here too, since start is public and can be called outside the
    // command.
    if(seconds<0||seconds>3600||!p.m_6084_()||p.m_5833_()||!p.m_150110_().f_35938_)return false;
    // heldSince is stamped now only if the lighter is already held; otherwise advance stamps it
    // later. put replaces any running scene.
    LighterCompanion.syncEventReset(p); Bonds.get(p.m_284548_()).markSeen(p,"lighter_equip"); Scene s=new Scene(p,seconds);if(hand(p)!=null)s.heldSince=p.m_9236_().m_46467_();active.put(p.m_20148_(),s);
    // The roll day is level time divided by 24000, and the next prank is 2400 ticks ahead. Both
    // are read from the level behind f_8924_, not from the player's own level.
    p.getPersistentData().m_128356_("NyaLighterRollDay",p.f_8924_.m_129783_().m_46467_()/24_000L); p.getPersistentData().m_128356_("NyaLighterNextPrank",p.f_8924_.m_129783_().m_46467_()+120*20);return true;
  }

  public static boolean startPocket(ServerPlayer p){
    if(!p.m_6084_()||p.m_5833_()||!p.m_150110_().f_35938_)return false;
    // Pocket scenes need a lighter somewhere in the inventory and start immediately, with seconds
    // 0.
    ItemStack stack=inventoryFlint(p);if(stack.m_41619_())return false;Scene s=new Scene(p,0);
    // Unlike held scenes, end is fixed up front at 40 ticks after now, so advance never applies
    // its 200-tick rule to them.
    s.pocket=true;s.pocketStack=stack;s.end=p.m_9236_().m_46467_()+40;active.put(p.m_20148_(),s);
    p.getPersistentData().m_128356_("NyaLighterNextPrank",p.f_8924_.m_129783_().m_46467_()+120*20);return true;
  }
  public static ItemStack inventoryFlint(ServerPlayer p){
    // The f_35974_ list is searched before f_35976_, and the first matching stack itself is
    // returned, not a copy. ItemStack.f_41583_ signals that none was found.
    for(ItemStack s:p.m_150109_().f_35974_)if(s.m_150930_(Items.f_42409_))return s;
    for(ItemStack s:p.m_150109_().f_35976_)if(s.m_150930_(Items.f_42409_))return s;
    return ItemStack.f_41583_;
  }
  public static boolean running(ServerPlayer p){return active.containsKey(p.m_20148_());}
  /**
   * Voice is unrestricted when there is no scene or the scene has not begun acting. After that,
   * only the first call wins, and only if the intro has not run or the companion is available.
   */
  public static boolean allowVoice(ServerPlayer p){Scene s=active.get(p.m_20148_());if(s==null||s.end<0)return true;
    if(!s.voiced&&(!s.introduced||LighterCompanion.available(p))){s.voiced=true;return true;}return false;}

  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){ if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p) advance(p); }
  public static void advance(ServerPlayer p){
    // One scene lookup per tick; the hand is evaluated once and passed on to every ignite attempt.
    Scene s=active.get(p.m_20148_());if(s==null)return;long now=p.m_9236_().m_46467_();InteractionHand hand=hand(p);
    // Ends the scene when: time is up; the dimension changed; any of start's player checks now
    // fails; a running held scene lost the lighter from both hands; or the pocket stack emptied or
    // is no longer that same object in the inventory.
    if((s.end>=0&&now>=s.end)||!s.dimension.equals(p.m_9236_().m_46472_())||!p.m_6084_()||p.m_5833_()||!p.m_150110_().f_35938_||(!s.pocket&&s.end>=0&&hand==null)||(s.pocket&&(s.pocketStack.m_41619_()||!owns(p,s.pocketStack)))){active.remove(p.m_20148_());return;}
    if(!s.pocket&&hand!=null&&s.heldSince<0)s.heldSince=now;
    // These cases only pause the scene and keep it alive: before begin, not holding, in cooldown,
    // the m_5803_ check, an active DoorGrab, or f_36096_ differing from f_36095_.
    if(now<s.begin||(!s.pocket&&hand==null)||now<s.nextAction||p.m_5803_()||DoorGrab.active(p.m_20148_())||p.f_36096_!=p.f_36095_)return;
    // A held scene's 200-tick timer starts at its first eligible action rather than at the
    // command.
    if(s.end<0)s.end=now+200;
    // The intro runs once. Setting voiced for pocket scenes makes allowVoice refuse every later
    // call for them.
    if(!s.introduced){s.introduced=true;s.voiced=s.pocket;LighterCompanion.reserve(p,0);
      // variant is 0..2, so pocket scenes use reaction 12, 13 or 14; held scenes pick 6, 9 or 10
      // by index (variant 1 gives 9).
      int variant=p.m_217043_().m_188503_(3);LighterCompanion.react(p,s.pocket?12+variant:new int[]{6,9,10}[variant],null);}
    // The cooldown is set before any attempt, so a tick with no successful ignition still waits 8
    // ticks.
    s.nextAction=now+8;
    // Targets in order: nearby TNT, the ground under nearby mobs, then random spots around the player.
    if(now>=s.nextTntScan){s.nextTntScan=now+20;s.tntTargets.clear();List<BlockPos>found=new ArrayList<>();
        // Scans a 9x7x9 box around the player; 20.25 is 4.5 squared, keeping only TNT within that
        // radius in loaded chunks.
        for(BlockPos b:BlockPos.m_121940_(p.m_20183_().m_7918_(-4,-3,-4),p.m_20183_().m_7918_(4,3,4)))
            if(b.m_123331_(p.m_20183_())<=20.25&&p.m_284548_().m_46805_(b)&&p.m_284548_().m_8055_(b).m_60713_(Blocks.f_50077_))found.add(b.m_7949_());
        // Nearest first, measured from the player's exact position.
        found.sort(java.util.Comparator.comparingDouble(b->b.m_203193_(p.m_20182_())));s.tntTargets.addAll(found);}
    while(!s.tntTargets.isEmpty()) if(sceneIgnite(p,s,hand,s.tntTargets.removeFirst()))return;
    List<LivingEntity>targets=p.m_284548_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(4.5),e->e!=p&&e.m_6084_()&&!e.m_5833_());
    targets.sort(java.util.Comparator.comparingDouble(e->e.m_20280_(p)));
    // Only the 12 nearest mobs are tried, each at the block one below and two below its position.
    for(int i=0;i<Math.min(12,targets.size());i++){BlockPos b=targets.get(i).m_20183_();
      if(sceneIgnite(p,s,hand,b.m_7495_())||sceneIgnite(p,s,hand,b.m_6625_(2)))return;}
    RandomSource r=p.m_217043_();
    // Each horizontal draw has 4 subtracted to centre it on the player; the vertical draw has 2
    // subtracted.
    for(int i=0;i<8;i++){BlockPos b=p.m_20183_().m_7918_(r.m_188503_(9)-4,r.m_188503_(3)-2,r.m_188503_(9)-4);
      if(sceneIgnite(p,s,hand,b))return;}
  }
  private static boolean owns(ServerPlayer p,ItemStack stack){
    // Matches by object identity (==), so an equal but different stack does not count as owned.
    return p.m_150109_().f_35974_.stream().anyMatch(s->s==stack)||p.m_150109_().f_35976_.stream().anyMatch(s->s==stack);
  }
  private static boolean sceneIgnite(ServerPlayer p,Scene s,InteractionHand hand,BlockPos base){
    // Pocket attempts always pass MAIN_HAND, since the stack is used from the inventory rather
    // than from a hand.
    return s.pocket ? ignite(p, InteractionHand.MAIN_HAND, base,s.pocketStack,true) : tryIgnite(p,hand,base);
  }

  public static boolean tryIgnite(ServerPlayer p, InteractionHand hand, BlockPos base){
    return ignite(p, hand, base, p.m_21120_(hand), false);
  }

  private static boolean ignite(ServerPlayer p, InteractionHand hand, BlockPos base, ItemStack stack, boolean pocket){
    // Fails early unless the player checks pass and the stack is the lighter. The base must also
    // be loaded, the block above it must pass m_46739_, and both must be inside the border and
    // pass m_7966_ for this player.
    ServerLevel l=p.m_284548_();if(!p.m_6084_()||p.m_5833_()||p.m_5803_()||DoorGrab.active(p.m_20148_())||!p.m_150110_().f_35938_||!stack.m_150930_(Items.f_42409_)||!l.m_46805_(base)||!l.m_46739_(base.m_7494_())||!l.m_6857_().m_61937_(base)||!l.m_7966_(p,base)||!l.m_7966_(p,base.m_7494_()))return false;
    BlockState state=l.m_8055_(base); boolean tnt=state.m_60713_(Blocks.f_50077_);
    // Non-TNT targets need a sturdy top face with empty space above for the fire; TNT is lit in
    // place.
    if(!tnt&&(!state.m_60783_(l,base,Direction.UP)||!l.m_46859_(base.m_7494_())))return false;
    if(!p.m_36204_(base.m_7494_(),Direction.UP,stack))return false;
    // The aim point is the block centre for TNT, and just under the top face (y+0.999) otherwise,
    // so the ray lands on the upper face.
    Vec3 point=new Vec3(base.m_123341_()+.5,base.m_123342_()+(tnt?.5:.999),base.m_123343_()+.5);
    // Reach is capped at 4.5 and compared squared: with a block reach of 5, the limit is 4.5*4.5 =
    // 20.25.
    double reach=Math.min(4.5,p.getBlockReach());if(p.m_146892_().m_82557_(point)>reach*reach)return false;
    BlockHitResult hit=l.m_45547_(new ClipContext(p.m_146892_(),point,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));
    // The ray must hit the target block itself, and the UP face for non-TNT, so nothing is lit
    // through walls or from the side.
    if(hit.m_6662_()!=HitResult.Type.BLOCK||!hit.m_82425_().equals(base)||!tnt&&hit.m_82434_()!=Direction.UP)return false;
    // Pocket lighter on TNT: prime it directly, as if it were broken by the player.
    if(pocket&&tnt){
      // A negative result from the Forge break event means it was cancelled, so the TNT is left
      // alone.
      if(ForgeHooks.onBlockBreakEvent(l,p.f_8941_.m_9290_(),p,base)<0)return false;
      state.onCaughtFire(l,base,hit.m_82434_(),p);l.m_7471_(base,false);
      // The stack takes 1 damage unless the f_35937_ ability flag is set.
      if(!p.m_150110_().f_35937_)stack.m_41622_(1,p,s->{});
      p.m_6330_(SoundEvents.f_11942_,net.minecraft.sounds.SoundSource.BLOCKS,1,1);return true;
    }
    // Pocket use acts on the inventory stack directly; held use goes through f_8941_.m_7179_, the
    // same path a real click takes.
    InteractionResult result=pocket ? stack.m_41661_(new UseOnContext(l,p,hand,stack,hit))
        : p.f_8941_.m_7179_(p,l,stack,hand,hit);
    if(!result.m_19077_())return false;
    // Success is judged by the world change, not by the result alone: the TNT block is gone, or a
    // BaseFireBlock now sits above the base.
    boolean changed=tnt?!l.m_8055_(base).m_60713_(Blocks.f_50077_):l.m_8055_(base.m_7494_()).m_60734_() instanceof net.minecraft.world.level.block.BaseFireBlock;
    if(!changed)return false;
    // Only held attempts swing the arm, and only fire on ground triggers LighterEvents.speak.
    p.m_6330_(SoundEvents.f_11942_,net.minecraft.sounds.SoundSource.BLOCKS,1,1);if(!pocket)p.m_21011_(hand,true);if(!tnt)LighterEvents.speak(p,hand);return true;
  }

  /**
   * Dropping a lighter during a scene protects the dropped entity through LighterDropGuard and
   * ends the scene.
   */
  @SubscribeEvent public static void toss(ItemTossEvent e){if(e.getPlayer() instanceof ServerPlayer p && running(p)&&e.getEntity().m_32055_().m_150930_(Items.f_42409_)){LighterDropGuard.protect(e.getEntity());active.remove(p.m_20148_());}}
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){active.remove(e.getEntity().m_20148_());}
  /**
   * The static map would otherwise keep scenes across server restarts within the same JVM.
   */
  @SubscribeEvent public static void stop(ServerStoppedEvent e){active.clear();}
}
