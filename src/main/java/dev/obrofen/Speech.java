/*
 * Gates, picks and plays the mod's block voices on the server. sceneOnce throttles a scene per
 * level, position and event through a shared map that is emptied when the server stops. permit and
 * choose keep cooldowns, demand counts and recent picks per player, in a compound of the player's
 * persistent data. privateVoice sends a sound to one player, first stopping the last sound that
 * player heard from the same family, and nearbyVoice repeats it with a caption for each player in
 * range.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = TsundereBlocks.ID)
public final class Speech {
    private static final String STATE = "NyaSpeech47";
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private record Scene(ServerLevel level,BlockPos pos,String event) {}
    /**
     * Maps each scene to the first tick at which it may play again; insertion order lets the
     * oldest entry be evicted first.
     */
    private static final LinkedHashMap<Scene,Long> scenes=new LinkedHashMap<>();

    /**
     * Allows a scene at most once per two ticks: a call at tick 100 stores 102, a call at 101 is
     * refused, and one at 102 passes, prunes the expired entry and stores 104.
     */
    public static boolean sceneOnce(ServerPlayer p,BlockPos pos,String event){
        long now=p.f_8924_.m_129783_().m_46467_();
        Scene key=new Scene(p.m_284548_(),pos.m_7949_(),event);
        if(now<scenes.getOrDefault(key,Long.MIN_VALUE))return false;
        // A key that reaches put was either absent or just pruned, so it always goes in at the end
        // of the insertion order, and at 512 live entries the oldest is evicted first.
        scenes.entrySet().removeIf(e->e.getValue()<=now);
        if(scenes.size()>=512)scenes.remove(scenes.keySet().iterator().next());
        scenes.put(key,now+2);return true;
    }

    @SubscribeEvent public static void stop(ServerStoppedEvent e){scenes.clear();}

    /**
     * Any event granted within two ticks is refused; the ore family only adds a 40-tick cooldown
     * per event, and ordinary events elsewhere must also clear a 160-tick family-wide quiet period
     * and the random chance unless demand is met.
     */
    public static boolean permit(ServerPlayer p,String family,String event,boolean ordinary,float chance){
        long now=p.f_8924_.m_129783_().m_46467_();
        CompoundTag root=p.getPersistentData().m_128469_(STATE), n=root.m_128469_(family);
        if(n.m_128441_(event)&&now-n.m_128454_(event)<2)return false;
        if(family.equals("ore")){if(n.m_128441_(event)&&now-n.m_128454_(event)<40)return false;}
        else if(ordinary){
            String attempt="Attempt_"+event,demand="Demand_"+event;
            // An attempt within 10 ticks of the last counted one is refused without being counted.
            if(n.m_128441_(attempt)&&now-n.m_128454_(attempt)<10)return false;
            n.m_128356_(attempt,now);int c=Math.min(3,n.m_128451_(demand)+1);n.m_128405_(demand,c);
            // A repeated demand overrides the cooldown and the random chance
            boolean inspected=c>=3&&!event.equals("craft_work")&&now>=n.m_128454_("SpokeAt")+20;
            // The compounds are written back before the possible refusal so the attempt tick and
            // demand count survive a refused call.
            root.m_128365_(family,n);p.getPersistentData().m_128365_(STATE,root);
            // Example with chance 0.25 inside the quiet period: the first two counted attempts are
            // refused, and the third plays, whatever the roll, if 20 ticks have passed since the
            // last granted voice.
            if(!inspected&&(now<n.m_128454_("After")||RANDOM.m_188501_()>=chance))return false;
            n.m_128405_(demand,0);
        }
        n.m_128356_(event,now);n.m_128356_("After",now+160);n.m_128356_("SpokeAt",now);
        root.m_128365_(family,n);p.getPersistentData().m_128365_(STATE,root);return true;
    }

    // Avoids repeating the last few picks from the same pool
    public static String choose(ServerPlayer p,String pool,List<String> options){
        CompoundTag root=p.getPersistentData().m_128469_(STATE),bag=root.m_128469_("History");
        ListTag history=bag.m_128437_(pool,8);List<String> recent=new ArrayList<>();
        for(Tag v:history)recent.add(v.m_7916_());
        List<String> choices=new ArrayList<>(options);choices.removeAll(recent);
        // When every option was picked recently, the oldest picks are forgotten one by one until
        // one is free; with a single option that option repeats, and options must not be empty.
        while(choices.isEmpty()&&!recent.isEmpty()){recent.remove(0);choices=new ArrayList<>(options);choices.removeAll(recent);}
        // History keeps min(3, max(1, n - 1)) picks for n options, so with 4 options a pick
        // differs from the last three and with 2 they alternate.
        String chosen=choices.get(RANDOM.m_188503_(choices.size()));recent.add(chosen);
        while(recent.size()>Math.min(3,Math.max(1,options.size()-1)))recent.remove(0);
        ListTag saved=new ListTag();recent.forEach(s->saved.add(StringTag.m_129297_(s)));
        bag.m_128365_(pool,saved);root.m_128365_("History",bag);p.getPersistentData().m_128365_(STATE,root);return chosen;
    }

    public static void privateVoice(ServerPlayer p,BlockPos pos,String family,String name,float volume){
        RegistryObject<SoundEvent> raw=name.equals("huff")?TsundereBlocks.HUFF:name.equals("scold")?TsundereBlocks.SCOLD:TsundereBlocks.VOICES.get(name);
        if(raw==null)return;
        var audible=net.minecraftforge.event.ForgeEventFactory.onPlaySoundAtPosition(p.m_284548_(),pos.m_123341_()+.5,pos.m_123342_()+.5,pos.m_123343_()+.5,Holder.m_205709_(raw.get()),SoundSource.BLOCKS,volume,1);
        if(audible.isCanceled()||audible.getSound()==null)return;
        CompoundTag root=p.getPersistentData().m_128469_(STATE);String previous=root.m_128461_("Playing_"+family);
        // The stop goes out before the new sound so the family's previous line is cut off, even
        // when the same sound plays again.
        if(!previous.isEmpty())p.f_8906_.m_9829_(new ClientboundStopSoundPacket(new ResourceLocation(previous),SoundSource.BLOCKS));
        p.f_8906_.m_9829_(new ClientboundSoundPacket(audible.getSound(),audible.getSource(),pos.m_123341_()+.5,pos.m_123342_()+.5,pos.m_123343_()+.5,audible.getNewVolume(),audible.getNewPitch(),RANDOM.m_188505_()));
        root.m_128359_("Playing_"+family,audible.getSound().m_203334_().m_11660_().toString());p.getPersistentData().m_128365_(STATE,root);
    }

    /**
     * Range is 8 blocks per unit of volume and never below 8, so volume 2 reaches 16 blocks; the
     * actor always hears and gets the caption.
     */
    public static void nearbyVoice(ServerPlayer actor,BlockPos pos,String family,String name,float volume,String caption){
        double range=8*Math.max(1,volume);privateVoice(actor,pos,family,name,volume);ModNetwork.say(actor,pos,caption);
        for(ServerPlayer listener:actor.m_284548_().m_6907_())if(listener!=actor&&pos.m_203193_(listener.m_20182_())<=range*range){privateVoice(listener,pos,family,name,volume);ModNetwork.say(listener,pos,caption);}
    }
    public static String caption(ServerPlayer p,String event,String sound){return Dialogue.caption(p,event,sound);}
    private Speech(){}
}
