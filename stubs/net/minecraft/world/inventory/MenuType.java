// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

/** Only an identity here: menus are made by the blocks and the mod that open them, never from the type. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(ChestMenu::m_39237_, FeatureFlags.f_244377_);
    public static final MenuType<CraftingMenu> f_39968_ = new MenuType<>(CraftingMenu::new, FeatureFlags.f_244377_);
    public static final MenuType<FurnaceMenu> f_39964_ = new MenuType<>(FurnaceMenu::new, FeatureFlags.f_244377_);
    /**
     * Both arguments are ignored; the game's MenuType builds menus from the factory.
     */
    public MenuType(MenuSupplier<T> factory, FeatureFlagSet flags) {}
    public interface MenuSupplier<T extends AbstractContainerMenu> { T m_39994_(int id, Inventory inventory); }
}
