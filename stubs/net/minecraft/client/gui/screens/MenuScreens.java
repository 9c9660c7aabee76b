// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;

/** Screen factories by menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /**
     * Plumbing: the screen for a menu the player opened (registered factory for its type, else the
     * vanilla chest, crafting or a plain container screen), made the player's open menu and opened.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        // With no factory registered, the game logs a warning and opens no screen; this stub falls
        // back to built-in screens.
        ScreenConstructor factory = SCREENS.get(type);
        Screen screen = factory != null ? (Screen) factory.m_96214_(menu, inventory, title)
                : menu instanceof ChestMenu chest ? new ContainerScreen(chest, inventory, title)
                : menu instanceof CraftingMenu crafting ? new CraftingScreen(crafting, inventory, title)
                : new AbstractContainerScreen<>(menu, inventory, title) {
                    @Override protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
                        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
                    }
                };
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(screen);
        return screen;
    }
}
