// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modBus; }

    /**
     * Plumbing for the host run: as Forge does, constructs the @Mod class, then registers each of the
     * given classes that carries @Mod.EventBusSubscriber for this mod and this dist on its bus.
     */
    public static Object load(Class<?> modClass, Dist dist, Iterable<Class<?>> classes) throws ReflectiveOperationException {
        String id = modClass.getAnnotation(Mod.class).value();
        FMLEnvironment.dist = dist;
        ModLoadingContext.get().setActiveNamespace(id);
        Object mod = modClass.getDeclaredConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && (s.modid().isEmpty() || s.modid().equals(id)) && Arrays.asList(s.value()).contains(dist))
                s.bus().bus().get().register(c);
        }
        return mod;
    }
}
