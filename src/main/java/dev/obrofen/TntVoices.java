/*
 * Plays the shy TNT's voice cues and schedules the late ones. Scene cues reach everyone nearby,
 * while other cues go privately to the nearest player. after and fizzle queue cues in a shared
 * deque, which the end-of-tick handler plays once their level's game time is due; server stop
 * clears it.
 */
package dev.obrofen;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid=TsundereBlocks.ID)
public final class TntVoices {
    private record Aftermath(ResourceKey<Level> dimension,Vec3 position,long due,String cue){}
    private static final ArrayDeque<Aftermath> pending=new ArrayDeque<>();
    public static String ignitionCue(int roll){return switch(roll){case 0->"prepare";case 1->"calm";case 2->"hot";default->throw new IllegalArgumentException("Ignition roll");};}
    public static int duration(String key){return switch(key){case "prepare"->39;case "calm"->37;case "hot"->40;case "explode_1"->57;case "explode_2"->51;case "dizzy"->55;case "afraid"->20;default->21;};}
    /**
     * Waits 10 ticks past the later of the explosion and the end of the running cue: an explosion
     * at 100 with a cue ending at 130 gives 140, and a cue ending at 80 gives 110.
     */
    public static long aftermathDue(long explosionTick,long cueEnd){return Math.max(explosionTick+10,cueEnd+10);}
    public static void speak(ServerLevel l,Vec3 at,String key){
        boolean scene=key.startsWith("explode_")||key.startsWith("puff_")||key.startsWith("whine_")||key.equals("done");
        if(scene){
            // The null player lets the level sound reach all players; captions go to players
            // within 16 blocks, as 256 is 16 squared.
            l.m_6263_(null,at.f_82479_,at.f_82480_,at.f_82481_,TsundereBlocks.VOICES.get("tnt_"+key).get(),SoundSource.BLOCKS,2,1);
            for(ServerPlayer p:l.m_6907_())if(p.m_20182_().m_82557_(at)<=256)ModNetwork.say(p,BlockPos.m_274446_(at),"subtitle.tsundereblocks.tnt_"+key);
        }else {Player p=l.m_45924_(at.f_82479_,at.f_82480_,at.f_82481_,16,false);if(p instanceof ServerPlayer sp){Speech.privateVoice(sp,BlockPos.m_274446_(at),"tnt","tnt_"+key,2);ModNetwork.say(sp,BlockPos.m_274446_(at),"subtitle.tsundereblocks.tnt_"+key);}}
    }
    /**
     * The queue holds at most 512 cues, dropping the oldest first.
     */
    public static void after(ServerLevel l,Vec3 at,long cueEnd){if(pending.size()>=512)pending.removeFirst();pending.addLast(new Aftermath(l.m_46472_(),at,aftermathDue(l.m_46467_(),cueEnd),"done"));}
    public static long fizzleWhineDue(long now){return now+4;}
    /**
     * The puff plays now, and one of two whines is queued four ticks later; each is picked by its
     * own coin flip.
     */
    public static void fizzle(ServerLevel l,Vec3 at){speak(l,at,l.f_46441_.m_188499_()?"puff_1":"puff_2");if(pending.size()>=512)pending.removeFirst();pending.addLast(new Aftermath(l.m_46472_(),at,fizzleWhineDue(l.m_46467_()),l.f_46441_.m_188499_()?"whine_1":"whine_2"));}
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){
        if(e.phase!=TickEvent.Phase.END||pending.isEmpty())return;MinecraftServer s=ServerLifecycleHooks.getCurrentServer();if(s==null)return;
        // Cues whose dimension is no longer available are dropped; the rest wait until their own
        // level reaches the due tick.
        pending.removeIf(a->{ServerLevel l=s.m_129880_(a.dimension());if(l==null)return true;if(l.m_46467_()<a.due())return false;speak(l,a.position(),a.cue());return true;});
    }
    @SubscribeEvent public static void stop(ServerStoppedEvent e){pending.clear();}
}
