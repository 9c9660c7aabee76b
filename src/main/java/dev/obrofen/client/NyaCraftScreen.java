/*
 * Extends the crafting screen by painting an extra slot frame and arrow glyph at a fixed offset. A
 * tooltip shows over that slot while menu slot 46 is empty. A tinted rectangle fades out over two
 * seconds while the menu's familiar value is positive. Registration binds the screen to CRAFT_MENU
 * during client setup.
 */
package dev.obrofen.client;

import dev.obrofen.NyaCraftMenu;
import dev.obrofen.TsundereBlocks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Crafting screen with an extra corner cell, its tooltip and a fading highlight after opening. */
public final class NyaCraftScreen extends CraftingScreen {

    public NyaCraftScreen(CraftingMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(graphics, partialTick, mouseX, mouseY);
        if (m_5564_().m_100385_() && this.f_96543_ < 379) return; // the recipe book covers this corner on narrow windows

        // Four fills build a bevelled 18-pixel slot: a light 22-pixel border, a dark top-left
        // edge, a white bottom-right edge and a grey 16-pixel interior.
        int cx = getGuiLeft() + 150, cy = getGuiTop() + 17;
        graphics.m_280509_(cx - 2, cy - 2, cx + 20, cy + 20, 0xFFC6C6C6);
        graphics.m_280509_(cx, cy, cx + 18, cy + 18, 0xFF373737);
        graphics.m_280509_(cx + 1, cy + 1, cx + 18, cy + 18, 0xFFFFFFFF);
        graphics.m_280509_(cx + 1, cy + 1, cx + 17, cy + 17, 0xFF8B8B8B);
        graphics.m_280056_(f_96547_, "\u21b6", cx - 10, cy + 4, 0xFF78566A, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // This uses the same width guard as the background, so the tooltip never appears when the
        // slot is not drawn.
        if (m_5564_().m_100385_() && this.f_96543_ < 379) return;
        int cx = getGuiLeft() + 151, cy = getGuiTop() + 18; // 16 px hit area of slot 46

        // The tooltip appears only when the mouse is inside the 16-pixel square and m_41619_ is
        // true for slot 46's stack.
        if (cx <= mouseX && mouseX < cx + 16 && cy <= mouseY && mouseY < cy + 16
                && m_6262_().m_38853_(46).m_7993_().m_41619_())
            graphics.m_280557_(f_96547_, Component.m_237115_("gui.tsundereblocks.cashback"), mouseX, mouseY);

        // fading highlight during the first two seconds after opening
        if (((NyaCraftMenu) m_6262_()).familiar.m_6501_() > 0) {
            // Elapsed seconds since this screen instance was constructed, so each reopening
            // restarts the fade.
            double life = (System.nanoTime() - opened) / 1.0e9;
            if (life < 2.0) {
                // The alpha falls linearly from 110 at opening to 55 after one second and 0 after
                // two. It is shifted into the top byte over RGB 0xFFA4BD.
                int a = (int) (110 * (1.0 - life / 2.0));
                graphics.m_280509_(getGuiLeft() + 156, getGuiTop() + 3, getGuiLeft() + 169, getGuiTop() + 14, a << 24 | 0xFFA4BD);
            }
        }
    }

    /**
     * Measured with System.nanoTime, which is monotonic, so wall-clock changes do not affect the
     * fade.
     */
    private final long opened = System.nanoTime();

    @Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // enqueueWork defers registration out of the parallel setup phase. The double cast
            // narrows the registry's MenuType so the constructor reference type-checks.
            event.enqueueWork(() -> MenuScreens.m_96206_(
                    (MenuType<NyaCraftMenu>) (MenuType<?>) TsundereBlocks.CRAFT_MENU.get(), NyaCraftScreen::new));
        }
    }
}
