// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Plain holder of quads per face. */
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, TextureAtlasSprite particle) {
        this.unculled = List.copyOf(unculled);
        this.culled = new EnumMap<>(Direction.class);
        culled.forEach((d, q) -> this.culled.put(d, List.copyOf(q)));
        this.particle = particle;
    }

    /** Corner indices (bit 1 = +x, bit 2 = +y, bit 4 = +z) of each face, wound counter-clockwise seen from outside. */
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {1, 0, 2, 3}, {4, 5, 7, 6}, {0, 4, 6, 2}, {5, 1, 3, 7}};
    private static final float[][] UV = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};

    /** A full unit cube, white, every face showing the whole sprite and culled by its side. */
    public static SimpleBakedModel cube(TextureAtlasSprite sprite) {
        Direction[] sides = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (int f = 0; f < 6; f++) {
            int[] v = new int[32];
            for (int i = 0; i < 4; i++) {
                int c = FACES[f][i];
                v[i * 8] = Float.floatToRawIntBits(c & 1);
                v[i * 8 + 1] = Float.floatToRawIntBits(c >> 1 & 1);
                v[i * 8 + 2] = Float.floatToRawIntBits(c >> 2 & 1);
                v[i * 8 + 3] = -1;
                float u = UV[i][0], vv = UV[i][1];
                v[i * 8 + 4] = Float.floatToRawIntBits(sprite.m_118409_() + (sprite.m_118410_() - sprite.m_118409_()) * u);
                v[i * 8 + 5] = Float.floatToRawIntBits(sprite.m_118411_() + (sprite.m_118412_() - sprite.m_118411_()) * vv);
            }
            faces.put(sides[f], new ArrayList<>(List.of(new BakedQuad(v, -1, sides[f], sprite, true))));
        }
        return new SimpleBakedModel(List.of(), faces, sprite);
    }

    @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override public TextureAtlasSprite m_6160_() { return particle; }
}
