/*
 * Sets up a sneaking poppy use on a chest holding three items, then cancels every JealousChest's
 * entry into the level through a Forge bus listener. It checks that /obrofen chest_scene then
 * falls back to the space caption.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.JealousChest;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The slips mended in place: each test fails without its mend. */
class SlipsTest {
    /**
     * Stops the running host after each test, so the next Host.start begins from a fresh one.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /**
     * The comma after the key makes the match exact, so "chest_scene_space" does not also match a
     * longer key that merely begins with it.
     */
    private static boolean shows(List<String> lines, String key) { return lines.stream().anyMatch(l -> l.contains("Caption[key=subtitle.tsundereblocks." + key + ",")); }

    @Test void aTantrumWhoseActorCannotJoinTheLevelSaysSpace() throws Exception {
        Host h = Host.start();
        h.setblock(2, 64, 0, "minecraft:chest");
        h.give("minecraft:poppy", 1);
        h.hold(0);
        h.sneak(true);
        h.use(2, 64, 0);
        h.sneak(false);
        ((Container) h.player.m_284548_().m_7702_(new BlockPos(2, 64, 0))).m_6836_(0, new ItemStack(Items.f_42415_, 3));
        // Cancelling the join keeps the jealous chest out of the level, and that is the case whose
        // caption is checked below.
        Consumer<EntityJoinLevelEvent> refuse = e -> { if (e.getEntity() instanceof JealousChest) e.setCanceled(true); };
        MinecraftForge.EVENT_BUS.addListener(refuse);
        // Drains the setup's lines, so only the command's output is searched.
        h.take();
        h.run("/obrofen chest_scene");
        List<String> out = h.take();
        assertTrue(shows(out, "chest_scene_space"), out.toString());
    }
}
