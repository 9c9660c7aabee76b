/*
 * Swaps ore block models for wrappers that can draw the host rock's quads, tinted, in their place.
 * bake() clears the shared state and wraps every state of each block that host() maps to a rock.
 * ShyOre.getModelData tags positions listed in hidden, and getQuads then returns tinted rock quads
 * for them.
 */
package dev.obrofen.client;

import dev.obrofen.Rules;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class OreModels {
    public static final ModelProperty<Direction> AWAY = new ModelProperty<>();
    /**
     * Replaced as a whole map rather than edited, and volatile so a newly assigned map is seen by
     * any thread that reads it.
     */
    static volatile Map<BlockPos, Direction> hidden = Map.of();
    /**
     * Maps each source quad to its tinted copy so repeated getQuads calls reuse one object.
     */
    private static final Map<BakedQuad, BakedQuad> RED = new ConcurrentHashMap<>();

    private static List<BakedQuad> red(List<BakedQuad> quads) {
        // Once the cache passes 4096 entries it is emptied entirely and refilled on demand.
        if (RED.size() > 4096) RED.clear();
        return quads.stream().map(q -> RED.computeIfAbsent(q, original -> {
            // Tints a copy, treating the array as four equal strides and changing the int at
            // offset 3 of each.
            int[] v = original.m_111303_().clone();
            int stride = v.length / 4;
            for (int i = 0; i < 4; i++) {
                int at = i * stride + 3;
                int c = v[at];
                // Keeps the low and high bytes and scales the middle two: a byte of 200 becomes
                // 176 at bits 8-15 and 170 at bits 16-23.
                int g = (int) (((c >>> 8) & 255) * 0.88f);
                int b = (int) (((c >>> 16) & 255) * 0.85f);
                v[at] = (c & 0xFF0000FF) | g << 8 | b << 16;
            }
            return new BakedQuad(v, original.m_111305_(), original.m_111306_(), original.m_173410_(), original.m_111307_());
        })).toList();
    }

    public static Block host(BlockState state) {
        // Only the Rules.host results stone, deepslate and netherrack give a block. Any other
        // result is null, and bake() skips that block.
        return switch (Rules.host(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString())) {
            case "stone" -> Blocks.f_50069_; case "deepslate" -> Blocks.f_152550_; case "netherrack" -> Blocks.f_50134_; default -> null;
        };
    }

    @SubscribeEvent
    public static void bake(ModelEvent.ModifyBakingResult event) {
        // Cached quads and hidden positions belong to the previous model set, so each bake drops
        // them.
        hidden = Map.of();
        RED.clear();
        for (Block block : BuiltInRegistries.f_256975_) {
            Block base = host(block.m_49966_());
            if (base == null) continue;
            BakedModel rock = event.getModels().get(BlockModelShaper.m_110895_(base.m_49966_()));
            if (rock == null) continue;
            // Each state keeps its own ore model and shares the one rock model and rock state.
            for (BlockState state : block.m_49965_().m_61056_()) {
                ModelResourceLocation id = BlockModelShaper.m_110895_(state);
                BakedModel original = event.getModels().get(id);
                if (original != null) event.getModels().put(id, new ShyOre(original, rock, base.m_49966_()));
            }
        }
    }

    private static final class ShyOre extends BakedModelWrapper<BakedModel> {
        private final BakedModel rock;
        private final BlockState rockState;

        ShyOre(BakedModel original, BakedModel rock, BlockState rockState) {
            super(original);
            this.rock = rock;
            this.rockState = rockState;
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            ModelData original = super.getModelData(level, pos, state, data);
            Direction direction = OreModels.hidden.get(pos);
            return direction == null ? original : original.derive().with(AWAY, direction).build();
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) {
            Direction away = data.get(AWAY);
            // Only whether AWAY is set matters, not its direction. With no state or no AWAY, the
            // ore's own quads are used.
            if (away == null || state == null) return super.getQuads(state, side, random, data, type);
            return red(rock.getQuads(rockState, side, random, ModelData.EMPTY, type));
        }
    }
}
