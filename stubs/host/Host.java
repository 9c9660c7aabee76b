// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import dev.obrofen.ModNetwork;
import dev.obrofen.TsundereBlocks;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.*;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.blockentity.*;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.*;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.*;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.*;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The host run's engine: loads the mod as Forge does, runs a server with players and the acting player's
 * client, takes one action per call (the same calls the line reader makes) and reports what the players
 * would see and hear. Every reported line goes to {@link #lines} (and to {@link #echo}), prefixed with the game tick.
 */
public final class Host {
    /** English for the game's own keys the mod shows (the mod's lang file has only its own). */
    public static final Map<String, String> GAME_LANG = Map.of("container.crafting", "Crafting", "container.chest", "Chest",
            "container.enderchest", "Ender Chest", "container.furnace", "Furnace",
            "multiplayer.stopSleeping", "Leave Bed", "block.minecraft.chest", "Chest", "block.minecraft.crafting_table", "Crafting Table");
    private static final SimpleChannel.Wire DEFAULT_WIRE = SimpleChannel.wire;
    private static final String[] TOUCH = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.inventory.MenuType"};
    private static Host current;

    public final List<String> lines = new ArrayList<>();
    public Consumer<String> echo = s -> {};
    public MinecraftServer server;
    public Minecraft mc;
    public CommandDispatcher<CommandSourceStack> dispatcher;
    /** The acting player, all players by name, and the acting player's client level and player. */
    public ServerPlayer player;
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    public ClientLevel clientLevel;
    public LocalPlayer local;
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();
    public final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();
    public int mouseX, mouseY;
    private final Map<String, String> subtitles = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private final Map<ServerPlayer, AbstractContainerMenu> lastMenu = new HashMap<>();
    private final Map<ServerPlayer, Float> lastHealth = new HashMap<>();
    private Screen lastScreen;
    private AbstractContainerMenu screenMenu;
    private PlayerRenderer playerRenderer;
    private float syncedYaw, syncedPitch, digProgress;
    private BlockPos digging;
    private Direction digFace;
    private int taken;

    private Host() {}

    // start and stop

    public static Host start() throws Exception { return start(0L, Path.of("serverconfig"), null); }

    /** Starts a fresh host (stopping the one before): mod loaded, client set up, server with Alice. */
    public static Host start(long seed, Path configDir, Consumer<String> echo) throws Exception {
        if (current != null) current.stop();
        Host h = new Host();
        if (echo != null) h.echo = echo;
        current = h;
        h.boot(seed, configDir);
        return h;
    }

    public static Host current() { return current; }

    private void boot(long seed, Path configDir) throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        // Translations and subtitles.
        Map<String, String> lang = new HashMap<>(GAME_LANG);
        ((Map<?, ?>) Json.parse(resource("assets/tsundereblocks/lang/en_us.json"))).forEach((k, v) -> lang.put((String) k, String.valueOf(v)));
        Language.load(lang);
        ((Map<?, ?>) Json.parse(resource("assets/tsundereblocks/sounds.json"))).forEach((k, v) -> {
            if (v instanceof Map<?, ?> m && m.get("subtitle") instanceof String sub) subtitles.put("tsundereblocks:" + k, sub);
        });
        for (String c : TOUCH) Class.forName(c, true, loader);
        // What the stand-in keeps between starts in one JVM.
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        ((EventBus) FMLJavaModLoadingContext.get().getModEventBus()).clear();
        ModLoadingContext.get().getConfigs().clear();
        SimpleChannel.resetAll();
        FrameLog.reset();
        // The mod, as Forge loads it.
        FMLJavaModLoadingContext.load(TsundereBlocks.class, Dist.CLIENT, modClasses());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        DefaultAttributes.suppliers().putAll(attributes);
        String configNote = "";
        for (ModConfig c : ModLoadingContext.get().getConfigs()) {
            for (ForgeConfigSpec.ConfigValue<?> v : c.getSpec().getValues().values()) reset(v);
            configNote += c.load(configDir) ? ", config " + configDir.resolve(c.getFileName()) : ", default config";
        }
        // The client.
        mc = new Minecraft();
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        renderers.registerBlockEntityRenderer(BlockEntityType.f_58918_, ChestRenderer::new);
        renderers.registerBlockEntityRenderer(BlockEntityType.f_58919_, ChestRenderer::new);
        renderers.registerBlockEntityRenderer(BlockEntityType.f_58920_, ChestRenderer::new);
        renderers.registerBlockEntityRenderer(BlockEntityType.f_58940_, BedRenderer::new);
        modBus.post(renderers);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.entityRenderDispatcher, mc.m_91291_());
        renderers.entityRenderers.forEach((type, provider) -> mc.entityRenderDispatcher.register(type, provider.m_174009_(context)));
        playerRenderer = new PlayerRenderer(context);
        mc.entityRenderDispatcher.setPlayerRenderer(playerRenderer);
        BlockEntityRendererProvider.Context beContext = new BlockEntityRendererProvider.Context();
        renderers.blockEntityRenderers.forEach((type, provider) -> blockEntityRenderers.put(type, provider.m_173570_(beContext)));
        modBus.post(new RegisterClientReloadListenersEvent(mc.resourceManager));
        mc.resourceManager.reload();
        modBus.post(new ModelEvent.ModifyBakingResult(mc.modelManager.bake()));
        // Global loot modifiers, as Forge reads them.
        for (String file : resources("data/forge/loot_modifiers/global_loot_modifiers.json"))
            for (Object entry : (List<?>) ((Map<?, ?>) Json.parse(file)).get("entries")) {
                ResourceLocation id = new ResourceLocation((String) entry);
                Map<?, ?> data = (Map<?, ?>) Json.parse(resource("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json"));
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(new ResourceLocation((String) data.get("type")));
                if (codec == null) throw new IllegalStateException("No loot modifier serializer " + data.get("type"));
                lootModifiers.add(codec.parse(data));
            }
        Block.lootModifiers = (drops, lootContext) -> {
            ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(drops);
            for (IGlobalLootModifier m : lootModifiers) loot = m.apply(loot, lootContext);
            return loot;
        };
        // The server, its commands and the network.
        server = new MinecraftServer(seed);
        ServerLifecycleHooks.setCurrentServer(server);
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        SimpleChannel.wire = new SimpleChannel.Wire() {
            public void deliver(NetworkDirection direction, ServerPlayer to, Object message, Runnable receive) { wire(direction, to, message, receive); }
            public ServerPlayer clientPlayer() { return player; }
        };
        int messages = SimpleChannel.channels().stream().mapToInt(c -> c.messageTypes().size()).sum();
        emit(String.format("loaded %s: %d entity types, %d menu types, %d sounds, %d loot modifiers, %d messages%s",
                TsundereBlocks.ID, count(BuiltInRegistries.ENTITY_TYPE), count(BuiltInRegistries.MENU), count(BuiltInRegistries.SOUND_EVENT),
                lootModifiers.size(), messages, configNote));
        player("Alice");
        mc.tick(); // the client has ticked its new level before the player acts
        report();
    }

    @SuppressWarnings("unchecked")
    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> v) { v.set(v.getDefault()); }

    private static int count(Registry<?> r) { return (int) r.m_6566_().stream().filter(id -> id.m_135827_().equals(TsundereBlocks.ID)).count(); }

    /** Every class under the mod's package, from the directory or jar that holds the @Mod class. */
    public static List<Class<?>> modClasses() throws Exception {
        URL url = TsundereBlocks.class.getResource("TsundereBlocks.class");
        String pkg = TsundereBlocks.class.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        if (url.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toFile())) {
                jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(pkg) && n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path dir = Path.of(url.toURI()).getParent(), root = dir;
            for (int i = pkg.split("/").length; i > 0; i--) root = root.getParent();
            Path base = root;
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(base.relativize(p).toString().replace('\\', '/')));
            }
        }
        Collections.sort(names);
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
        return out;
    }

    private static String resource(String path) throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing resource " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> resources(String path) throws Exception {
        List<String> out = new ArrayList<>();
        for (URL u : Collections.list(Host.class.getClassLoader().getResources(path)))
            try (InputStream in = u.openStream()) { out.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
        return out;
    }

    /** Players log out, ServerStoppedEvent; the server is gone. */
    public void stop() {
        if (server == null) return;
        for (ServerPlayer p : players.values()) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p)); server.m_6846_().remove(p); }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        report();
        ServerLifecycleHooks.setCurrentServer(null);
        SimpleChannel.wire = DEFAULT_WIRE;
        server = null;
        if (current == this) current = null;
    }

    // output

    public long time() { return server == null ? 0 : server.m_129783_().m_46467_(); }

    /** A line of what happened, stamped with the current game tick (printed at the next report). */
    public void emit(String text) { pending.add("[t=" + time() + "] " + text); }

    /** The lines printed since the last call. */
    public List<String> take() { List<String> out = List.copyOf(lines.subList(taken, lines.size())); taken = lines.size(); return out; }

    private void wire(NetworkDirection direction, ServerPlayer to, Object message, Runnable receive) {
        drain();
        String name = to == null ? "?" : to.m_7755_().getString();
        emit((direction == NetworkDirection.PLAY_TO_CLIENT ? "packet -> " : "packet <- ") + name + ": " + message);
        if (message instanceof ModNetwork.Caption c) emit("caption: " + Language.m_128107_().m_6834_(c.key()));
        if (direction == NetworkDirection.PLAY_TO_SERVER) receive.run();
        else if (to == player) try { receive.run(); } catch (RuntimeException e) { emit("error on the client: " + err(e)); }
    }

    private String heard(ResourceLocation id) {
        String sub = subtitles.get(String.valueOf(id));
        return id + (sub == null ? "" : " \"" + Language.m_128107_().m_6834_(sub) + "\"");
    }

    /** Moves what the levels, connections and the client recorded into the pending lines, and handles opened screens. */
    public void drain() {
        if (server == null) return;
        for (ServerLevel l : server.m_129785_()) take(l.events, l == server.m_129783_() ? "" : l.m_46472_().m_135782_().m_135815_() + ": ");
        if (clientLevel != null) take(clientLevel.events, "client: ");
        for (ServerPlayer p : players.values()) {
            List<Packet<?>> sent = new ArrayList<>(p.f_8906_.sent);
            p.f_8906_.sent.clear();
            String name = p.m_7755_().getString();
            for (Packet<?> pk : sent) {
                if (pk instanceof ClientboundSoundPacket s) { emit(name + " hears " + heard(s.sound.m_203334_().m_11660_())); continue; }
                emit("packet -> " + name + ": " + pk);
                if (pk instanceof ClientboundOpenScreenPacket o && p == player && p.f_36096_.f_38840_ == o.containerId) {
                    syncClient();
                    MenuScreens.open(o.type, p.f_36096_, local.m_150109_(), o.title);
                    screenMenu = p.f_36096_;
                }
            }
        }
        if (mc != null) {
            for (SoundInstance s : mc.m_91106_().played) emit("client sound " + heard(s.sound().m_11660_()));
            mc.m_91106_().played.clear();
        }
        watch();
    }

    private void take(List<String> events, String prefix) {
        for (String e : events) {
            int at = e.startsWith("sound ") ? 6 : e.startsWith("local sound ") ? 12 : -1;
            if (at > 0) { int end = e.indexOf(' ', at); String id = e.substring(at, end); e = e.substring(0, at) + heard(new ResourceLocation(id)) + e.substring(end); }
            emit(prefix + e);
        }
        events.clear();
    }

    /** Menus, screens and health: what changed since the last look. Keeps the client screen and the server menu together. */
    private void watch() {
        for (ServerPlayer p : players.values()) {
            String name = p.m_7755_().getString();
            AbstractContainerMenu m = p.f_36096_, before = lastMenu.put(p, m);
            if (before != null && m != before) {
                if (before != p.f_36095_) emit(name + " closed menu " + menuName(before));
                if (m != p.f_36095_) emit(name + " opened menu " + menuName(m));
            }
            float hp = p.m_21223_();
            Float old = lastHealth.put(p, hp);
            if (old != null && hp < old) emit(String.format(Locale.ROOT, "%s took %.1f damage (health %.1f)", name, old - hp, hp));
            else if (old != null && hp > old) emit(String.format(Locale.ROOT, "%s healed (health %.1f)", name, hp));
        }
        if (mc == null || player == null) return;
        Screen s = mc.f_91080_;
        if (screenMenu != null) {
            boolean showing = s instanceof MenuAccess<?> a && a.m_6262_() == screenMenu;
            if (player.f_36096_ != screenMenu) { if (showing && local != null) local.m_6915_(); screenMenu = null; }
            else if (!showing) { player.m_6915_(); screenMenu = null; watch(); return; }
        }
        s = mc.f_91080_;
        Class<?> c = s == null ? null : s.getClass().isAnonymousClass() ? s.getClass().getSuperclass() : s.getClass();
        if (s != lastScreen) emit(s == null ? "screen closed" : "screen " + c.getSimpleName() + " opened");
        lastScreen = s;
    }

    private static String menuName(AbstractContainerMenu m) {
        String type;
        try { type = String.valueOf(BuiltInRegistries.MENU.m_7981_(m.m_6772_())); } catch (UnsupportedOperationException e) { type = "null"; }
        if (type.equals("null")) type = m.getClass().getSimpleName();
        return type + " #" + m.f_38840_;
    }

    /** Drains and prints the pending lines (runs of the same line are printed once with a count). */
    public void report() {
        drain();
        for (int i = 0; i < pending.size(); ) {
            int j = i;
            while (j < pending.size() && pending.get(j).equals(pending.get(i))) j++;
            String line = pending.get(i) + (j - i > 1 ? " (x" + (j - i) + ")" : "");
            lines.add(line);
            echo.accept(line);
            i = j;
        }
        pending.clear();
    }

    // players and the client

    /** Makes the named player the acting one (it joins first when new). */
    public ServerPlayer player(String name) {
        ServerPlayer p = players.get(name);
        if (p == null) {
            p = new ServerPlayer(server, server.m_129783_(), name);
            p.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            // Each new player joins at this fixed point, whereas the game places a joining player
            // at the level's spawn point.
            p.m_7678_(0.5, 64, 0.5, 0, 0);
            emit(name + " joins at 0.5 64 0.5");
            server.m_129783_().m_7967_(p);
            server.m_6846_().add(p);
            players.put(name, p);
            lastMenu.put(p, p.f_36096_);
            lastHealth.put(p, p.m_21223_());
            drain();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        }
        if (p != player) {
            if (mc.f_91080_ != null) mc.m_91152_(null);
            screenMenu = null;
            player = p;
            local = null;
            syncClient();
            emit("acting as " + name);
        }
        report();
        return p;
    }

    /** The client shows the acting player's level and copies the player (position, rotation, inventory, health, sneaking, sleep). */
    public void syncClient() {
        ServerPlayer sp = player;
        ServerLevel level = sp.m_284548_();
        if (clientLevel == null || clientLevel.mirror != level) {
            clientLevel = new ClientLevel(level.m_46472_(), server.m_129910_());
            clientLevel.mirror = level;
            local = null;
        }
        if (local == null) {
            local = new LocalPlayer(clientLevel, sp.m_7755_().getString());
            local.m_20234_(sp.m_19879_());
            local.m_20084_(sp.m_20148_());
        }
        // The client level and player are copied straight from the server player here, not rebuilt
        // from the game's clientbound packets.
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = local;
        local.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        local.m_5616_(sp.m_6080_());
        local.m_20256_(sp.m_20184_());
        local.m_6853_(sp.m_20096_());
        local.m_20260_(sp.m_6144_());
        local.m_21153_(sp.m_21223_());
        Inventory from = sp.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i));
        to.f_35977_ = from.f_35977_;
        local.m_150110_().f_35937_ = sp.m_150110_().f_35937_;
        if (sp.m_5803_() && !local.m_5803_()) local.m_5802_(sp.m_20183_());
        else if (!sp.m_5803_() && local.m_5803_()) local.m_5796_();
        if (sp.f_36096_ == sp.f_36095_ && screenMenu == null && local.f_36096_ != local.f_36095_) local.f_36096_ = local.f_36095_;
        syncedYaw = local.m_146908_();
        syncedPitch = local.m_146909_();
        mc.f_91077_ = pick();
    }

    /** The client turned the player (its movement packet): the server player turns too. */
    private void pushClient() {
        if (local == null || local.m_146908_() == syncedYaw && local.m_146909_() == syncedPitch) return;
        player.m_146922_(local.m_146908_());
        player.m_146926_(local.m_146909_());
        player.m_5616_(local.m_146908_());
        syncClient();
    }

    /** What the client's crosshair is on: the first block or entity along the look, within reach. */
    private HitResult pick() {
        // Entities are also picked out to the block reach here, whereas the game limits entity
        // picks to a shorter entity reach.
        double reach = player.getBlockReach();
        Vec3 eye = local.m_146892_(), end = eye.m_82549_(local.m_20154_().m_82490_(reach));
        BlockHitResult block = clientLevel.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, local));
        double best = block.m_6662_() == HitResult.Type.MISS ? reach * reach : eye.m_82557_(block.m_82450_());
        HitResult hit = block;
        AABB box = new AABB(eye.f_82479_, eye.f_82480_, eye.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_).m_82400_(1);
        for (Entity e : clientLevel.m_6249_(player, box, e -> e.m_6087_())) {
            Optional<Vec3> at = e.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && eye.m_82557_(at.get()) < best) { best = eye.m_82557_(at.get()); hit = new EntityHitResult(e, at.get()); }
        }
        return hit;
    }

    // time

    /** One game tick: the server, then the client of the acting player, then a held attack goes on. */
    public void tickOnce() {
        server.tick();
        syncClient();
        drain();
        mc.tick();
        local.m_8119_();
        Input in = local.f_108618_;
        player.f_20902_ = in.f_108567_;
        player.m_7910_(in.f_108567_ != 0 ? (float) player.m_21133_(Attributes.f_22279_) : 0);
        player.m_6862_(in.f_108572_);
        continueAttack();
        pushClient();
        syncClient();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) { tickOnce(); report(); } }

    // the line reader

    /** Runs one input line; a bad line (or an action that throws) is reported as an error and the run goes on. */
    public void run(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        emit("> " + line);
        try {
            if (line.startsWith("/")) { command(line); return; }
            String[] a = line.split("\\s+");
            switch (a[0]) {
                case "setblock" -> { need(a, 5); setblock(i(a[1]), i(a[2]), i(a[3]), a[4]); }
                case "give" -> give(arg(a, 1), a.length > 2 ? i(a[2]) : 1);
                case "hold" -> { need(a, 2); hold(i(a[1])); }
                case "tp" -> { need(a, 4); tp(d(a[1]), d(a[2]), d(a[3]), a.length > 5 ? (float) d(a[4]) : player.m_146908_(), a.length > 5 ? (float) d(a[5]) : player.m_146909_()); }
                case "look" -> { need(a, 4); look(d(a[1]), d(a[2]), d(a[3])); }
                case "time" -> time(Long.parseLong(arg(a, 1)));
                case "player" -> player(arg(a, 1));
                case "sneak" -> sneak(arg(a, 1).equals("on"));
                case "use" -> { need(a, 4); use(i(a[1]), i(a[2]), i(a[3])); }
                case "attack" -> { need(a, 4); holdAttack(i(a[1]), i(a[2]), i(a[3]), 0); }
                case "hold-attack" -> { need(a, 5); holdAttack(i(a[1]), i(a[2]), i(a[3]), i(a[4])); }
                case "break" -> { need(a, 4); breakBlock(i(a[1]), i(a[2]), i(a[3])); }
                case "place" -> { need(a, 4); place(i(a[1]), i(a[2]), i(a[3])); }
                case "useitem" -> useItem();
                case "useentity" -> useEntity(i(arg(a, 1)));
                case "hit" -> hit(i(arg(a, 1)));
                case "click" -> click(i(arg(a, 1)), a.length > 2 ? a[2] : "");
                case "close" -> close();
                case "toss" -> toss();
                case "key" -> key(arg(a, 1), a.length > 2 ? a[2] : "");
                case "mouse" -> { need(a, 3); mouse(i(a[1]), i(a[2]), a.length > 3 ? i(a[3]) : 0); }
                case "tick" -> tick(a.length > 1 ? i(a[1]) : 1);
                case "frame" -> frame();
                case "save-load" -> saveLoad();
                case "summon" -> { need(a, 5); summon(a[1], d(a[2]), d(a[3]), d(a[4])); }
                case "gamemode" -> { player.m_143403_(ServerPlayerGameMode.GameType.valueOf(arg(a, 1).toUpperCase(Locale.ROOT))); emit("game mode " + player.f_8941_.m_9290_()); syncClient(); }
                case "dimension" -> { ServerLevel to = server.m_129880_(arg(a, 1).equals("nether") ? Level.f_46429_ : Level.f_46428_); player.m_8999_(to, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_()); syncClient(); }
                default -> throw new IllegalArgumentException("unknown action " + a[0]);
            }
            report();
        } catch (Exception | LinkageError | AssertionError e) {
            emit("error: " + err(e));
            report();
        }
    }

    private static String err(Throwable e) { return e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""); }
    private static Vec3 onFace(BlockPos p, Direction f) { return Vec3.m_82512_(p).m_82520_(f.m_122429_() * .5, f.m_122430_() * .5, f.m_122431_() * .5); }
    private static void need(String[] a, int n) { if (a.length < n) throw new IllegalArgumentException(a[0] + " needs " + (n - 1) + " arguments"); }
    private static String arg(String[] a, int i) { need(a, i + 1); return a[i]; }
    private static int i(String s) { return Integer.parseInt(s); }
    private static double d(String s) { return Double.parseDouble(s); }
    private ServerLevel level() { return player.m_284548_(); }

    // actions

    public void setblock(int x, int y, int z, String block) { level().m_46597_(new BlockPos(x, y, z), Block.parse(block)); report(); }

    public void give(String item, int count) {
        ResourceLocation id = new ResourceLocation(item);
        if (!BuiltInRegistries.ITEM.m_7804_(id)) throw new IllegalArgumentException("Unknown item " + id);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.m_7745_(id), count);
        emit("gave " + stack + " to " + player.m_7755_().getString());
        if (!player.m_36356_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
        syncClient();
        report();
    }

    public void hold(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot 0-8");
        player.m_150109_().f_35977_ = slot;
        syncClient();
        emit("holding " + player.m_21205_());
        report();
    }

    public void tp(double x, double y, double z, float yaw, float pitch) { player.f_8906_.m_9774_(x, y, z, yaw, pitch); syncClient(); report(); }

    /** Turns the acting player to face a point, as the mouse would. */
    public void look(double x, double y, double z) {
        Vec3 eye = player.m_146892_();
        double dx = x - eye.f_82479_, dy = y - eye.f_82480_, dz = z - eye.f_82481_;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f, pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        syncClient();
    }

    /** Spawns an entity of the type at the point (as /summon does). */
    public void summon(String type, double x, double y, double z) {
        EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.m_7745_(new ResourceLocation(type));
        Entity e = t == null ? null : t.m_20615_(level());
        if (e == null) throw new IllegalArgumentException("cannot summon " + type);
        e.m_7678_(x, y, z, 0, 0);
        level().m_7967_(e);
        report();
    }

    public void time(long dayTime) { server.m_129783_().setDayTime(dayTime); emit("day time " + dayTime); report(); }

    public void sneak(boolean on) { player.m_20260_(on); syncClient(); report(); }

    /** The hit on the block's face toward the player (where the player's ray enters it). */
    public BlockHitResult hitOn(BlockPos pos) {
        Vec3 eye = player.m_146892_(), c = Vec3.m_82512_(pos);
        BlockHitResult h = level().m_45547_(new ClipContext(eye, c, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (h.m_6662_() == HitResult.Type.BLOCK && h.m_82425_().equals(pos)) return h;
        Vec3 d = eye.m_82546_(c);
        Direction f = Direction.m_122372_((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_);
        return new BlockHitResult(onFace(pos, f), f, pos, false);
    }

    /** Right-clicks the block (turning to it first). */
    public void use(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        look(x + .5, y + .5, z + .5);
        useOn(hitOn(pos));
        report();
    }

    /** Places the held block item at the position, against the block below it or another neighbour. */
    public void place(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        List<Direction> order = new ArrayList<>(List.of(Direction.values()));
        order.remove(Direction.DOWN);
        order.add(0, Direction.DOWN);
        for (Direction d : order) {
            BlockPos against = pos.m_121945_(d);
            if (level().m_8055_(against).m_60795_()) continue;
            Direction face = d.m_122424_();
            Vec3 at = onFace(against, face);
            look(at.f_82479_, at.f_82480_, at.f_82481_);
            useOn(new BlockHitResult(at, face, against, false));
            report();
            return;
        }
        throw new IllegalArgumentException("nothing to place against at " + x + " " + y + " " + z);
    }

    /** The use key on a block: per hand, the client's event (prediction), then the server's ServerPlayerGameMode. */
    private void useOn(BlockHitResult hit) {
        perHand(hand -> {
            PlayerInteractEvent.RightClickBlock client = new PlayerInteractEvent.RightClickBlock(local, hand, hit.m_82425_(), hit);
            boolean cancelled = MinecraftForge.EVENT_BUS.post(client);
            BlockState on = level().m_8055_(hit.m_82425_());
            InteractionResult r = player.f_8941_.m_7179_(player, level(), player.m_21120_(hand), hand, hit);
            drain();
            emit("use " + hand.name().toLowerCase(Locale.ROOT) + " on " + on + ": " + r);
            return cancelled ? client.getCancellationResult() : r;
        });
        pushClient();
        syncClient();
    }

    /** The use key, per hand until one acts: the client may cancel it first. */
    private void perHand(java.util.function.Function<InteractionHand, InteractionResult> use) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (!mc.interact(false, hand)) { emit("use cancelled on the client"); break; }
            InteractionResult r = use.apply(hand);
            if (r.m_19077_() || r == InteractionResult.FAIL) break;
        }
    }

    public void breakBlock(int x, int y, int z) { breakBlock(new BlockPos(x, y, z)); syncClient(); report(); }

    private void breakBlock(BlockPos pos) { emit("break " + level().m_8055_(pos) + ": " + player.f_8941_.m_9280_(pos)); }

    /** Left click held on a block for some ticks (0: a click); the block breaks when the destroy progress is full. */
    public void holdAttack(int x, int y, int z, int ticks) {
        BlockPos pos = new BlockPos(x, y, z);
        look(x + .5, y + .5, z + .5);
        BlockState was = level().m_8055_(pos);
        if (mc.f_91080_ == null) KeyMapping.set(-1, true); // the attack key stays down while held, even when the click was cancelled
        try {
            startDestroy(pos, hitOn(pos).m_82434_());
            report();
            for (int i = 0; i < ticks && level().m_8055_(pos).m_60734_() == was.m_60734_(); i++) { tickOnce(); report(); }
        } finally { KeyMapping.set(-1, false); }
        if (digging != null) stopDestroy(LeftClickBlock.Action.ABORT);
        report();
    }

    private void startDestroy(BlockPos pos, Direction face) {
        if (!mc.interact(true, InteractionHand.MAIN_HAND)) { emit("attack cancelled on the client"); return; }
        if (MinecraftForge.EVENT_BUS.post(new LeftClickBlock(local, pos, face, LeftClickBlock.Action.START))) { emit("left click cancelled on the client"); return; }
        if (MinecraftForge.EVENT_BUS.post(new LeftClickBlock(player, pos, face, LeftClickBlock.Action.START))) { emit("left click cancelled on the server"); return; }
        BlockState state = level().m_8055_(pos);
        emit("mining " + state + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        digging = pos; digFace = face; digProgress = 0;
        if (destroyDelta(state) >= 1) stopDestroy(LeftClickBlock.Action.STOP);
    }

    private void continueAttack() {
        if (digging == null) return;
        BlockState state = level().m_8055_(digging);
        if (state.m_60795_()) { digging = null; return; }
        if (!mc.interact(true, InteractionHand.MAIN_HAND)) return;
        if (MinecraftForge.EVENT_BUS.post(new LeftClickBlock(local, digging, digFace, LeftClickBlock.Action.CLIENT_HOLD))) return;
        digProgress += destroyDelta(state);
        if (digProgress >= 1) stopDestroy(LeftClickBlock.Action.STOP);
    }

    /** STOP: the client finished and the server breaks the block (unless the event is cancelled); ABORT: let go early. */
    private void stopDestroy(LeftClickBlock.Action action) {
        BlockPos pos = digging;
        digging = null;
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new LeftClickBlock(player, pos, digFace, action));
        if (action == LeftClickBlock.Action.ABORT) emit("stopped mining");
        else if (cancelled) emit("left click cancelled on the server");
        else breakBlock(pos);
        syncClient();
    }

    /** Destroy progress per tick: the tool's speed over the block's hardness, slower when the block cannot be harvested. */
    public float destroyDelta(BlockState state) {
        String id = BuiltInRegistries.BLOCK.m_7981_(state.m_60734_()).m_135815_();
        float hardness = hardness(id);
        if (hardness < 0) return 0;
        if (hardness == 0 || player.m_7500_()) return 1;
        float speed = 1;
        if (player.m_21205_().m_41720_() instanceof DiggerItem tool && fits(tool.kind, id))
            speed = switch (tool.m_43314_()) { case WOOD -> 2; case STONE -> 4; case IRON -> 6; case DIAMOND -> 8; case NETHERITE -> 9; case GOLD -> 12; };
        // The game also speeds this up with Efficiency and Haste, and divides it by 5 when the
        // player is in water without Aqua Affinity and again when not on the ground; this harness
        // applies none of these.
        return speed / hardness / (player.m_36298_(state) ? 30 : 100);
    }

    private static boolean fits(String kind, String id) {
        return switch (kind) {
            // The game decides the fitting tool with the mineable block tags; here only these name
            // patterns count, so an axe on a bookshelf, for example, gets speed 1 as if no tool
            // were held.
            case "pickaxe" -> DiggerItem.needsPickaxe(id) || id.endsWith("_ore");
            case "axe" -> id.matches(".*(chest|crafting_table|door|planks|log|wood)");
            case "shovel" -> id.matches("dirt|grass_block|sand|gravel|clay");
            default -> false;
        };
    }

    /** The game's hardness of the blocks here (-1 unbreakable). */
    private static float hardness(String id) {
        String[][] table = {{"bedrock", "-1"}, {".*obsidian", "50"}, {"ender_chest", "22.5"}, {"deepslate_.*_ore", "4.5"}, {".*_ore|deepslate", "3"},
                {"furnace|blast_furnace|smoker", "3.5"}, {"(trapped_)?chest|crafting_table", "2.5"}, {"iron_door", "5"}, {".*_door", "3"}, {".*_bed", "0.2"},
                {"tnt|fire|torch|poppy|dandelion|grass|short_grass", "0"}, {"dirt|sand|gravel", "0.5"}, {"grass_block", "0.6"}, {"netherrack", "0.4"},
                {"cobblestone|.*_planks|.*_log", "2"}};
        for (String[] row : table) if (id.matches(row[0])) return Float.parseFloat(row[1]);
        // Any id that matches no row gets hardness 1.5, whatever the game gives that block.
        return 1.5f;
    }

    /** Right click in the air: RightClickItem on the client and the server, per hand. */
    public void useItem() {
        perHand(hand -> {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(local, hand));
            PlayerInteractEvent.RightClickItem e = new PlayerInteractEvent.RightClickItem(player, hand);
            InteractionResult r = MinecraftForge.EVENT_BUS.post(e) ? e.getCancellationResult() : InteractionResult.PASS;
            emit("use item " + player.m_21120_(hand) + ": " + r);
            return r;
        });
        syncClient();
        report();
    }

    private Entity entity(int id) {
        Entity e = level().m_6815_(id);
        if (e == null) throw new IllegalArgumentException("no entity #" + id);
        Vec3 c = e.m_20191_().m_82399_();
        look(c.f_82479_, c.f_82480_, c.f_82481_);
        return e;
    }

    /** Right click on an entity (the entity's interaction), per hand. */
    public void useEntity(int id) {
        Entity e = entity(id);
        perHand(hand -> {
            InteractionResult r = e.m_6096_(player, hand);
            emit("use " + hand.name().toLowerCase(Locale.ROOT) + " on " + Level.describe(e) + ": " + r);
            return r;
        });
        syncClient();
        report();
    }

    /** Left click on an entity: the player attacks it with its attack damage. */
    public void hit(int id) {
        Entity e = entity(id);
        if (!mc.interact(true, InteractionHand.MAIN_HAND)) { emit("attack cancelled on the client"); report(); return; }
        String before = e instanceof LivingEntity l ? String.format(Locale.ROOT, " (health %.1f", l.m_21223_()) : "";
        // Only the attack damage attribute is dealt: the game's attack also adds enchantment
        // damage, critical hits, the attack cooldown and knockback, and none of these apply here.
        boolean hurt = e.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_));
        player.m_6674_(InteractionHand.MAIN_HAND);
        emit("hit " + Level.describe(e) + (hurt ? "" : ": no damage") + (e instanceof LivingEntity l ? String.format(Locale.ROOT, "%s -> %.1f)", before, l.m_21223_()) : ""));
        syncClient();
        report();
    }

    /** A click on a slot of the open menu, as the click packet does on the server. */
    public void click(int slot, String how) {
        AbstractContainerMenu m = player.f_36096_;
        m.m_150399_(slot, how.equals("right") ? 1 : 0, how.equals("quick") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
        m.m_38946_();
        emit("clicked slot " + slot + (how.isEmpty() ? "" : " " + how) + "; carried " + m.m_142621_());
        syncClient();
        report();
    }

    /** Closes the open screen (and so its menu), or the open menu when no screen shows. */
    public void close() {
        if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
        else if (player.f_36096_ != player.f_36095_) player.m_6915_();
        report();
    }

    /** Drops one of the held item (Q). */
    public void toss() {
        Inventory inv = player.m_150109_();
        if (inv.m_8020_(inv.f_35977_).m_41619_()) throw new IllegalArgumentException("nothing held");
        player.m_36176_(inv.m_7407_(inv.f_35977_, 1), true);
        syncClient();
        report();
    }

    private static final Map<String, Integer> KEYS = Map.of("SPACE", 32, "ENTER", 257, "ESCAPE", 256, "SHIFT", 340);

    /** A key pressed and let go on the client; "down" or "up" only presses or lets go. */
    public void key(String name, String how) {
        String k = name.toUpperCase(Locale.ROOT);
        int code = KEYS.containsKey(k) ? KEYS.get(k) : k.length() == 1 && Character.isLetterOrDigit(k.charAt(0)) ? k.charAt(0) : Integer.parseInt(name);
        if (!how.equals("up")) mc.key(code, 0, 1, 0);
        if (!how.equals("down")) mc.key(code, 0, 0, 0);
        pushClient();
        report();
    }

    /** A mouse click at a GUI position (button 0 left, 1 right). */
    public void mouse(int x, int y, int button) {
        mouseX = x; mouseY = y;
        mc.mouse(x, y, button, true);
        mc.mouse(x, y, button, false);
        if (player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
        pushClient();
        report();
    }

    /** Runs a command as the acting player with permission level 2; prints its feedback and failures. */
    public void command(String line) {
        // Every command runs at permission level 2, whatever operator level the game would give
        // this player.
        CommandSourceStack source = new CommandSourceStack(player, level(), 2);
        try { dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source); }
        catch (CommandSyntaxException e) { emit("command failed: " + e.getMessage()); }
        drain();
        source.feedback.forEach(c -> emit("feedback: " + c.getString()));
        source.failures.forEach(c -> emit("failure: " + c.getString()));
        syncClient();
        report();
    }

    /** Saves and loads every level (block entities, entities, saved data) and each player, then tells what there is again. */
    public void saveLoad() {
        for (ServerLevel l : server.m_129785_()) {
            l.saveAndReload();
            emit(String.format("saved and loaded %s: %d block entities, %d entities", l.m_46472_().m_135782_().m_135815_(), l.blockEntities().size(), l.entities().size()));
        }
        for (ServerPlayer p : players.values()) p.m_20258_(p.m_20240_(new CompoundTag()));
        syncClient();
        report();
    }

    // drawing

    /** Draws one frame on the client and prints the FrameLog summary. */
    public void frame() {
        syncClient();
        FrameLog.reset();
        float pt = mc.partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        Camera camera = mc.setupCamera();
        Vec3 cam = camera.m_90583_();
        Quaternionf view = new Quaternionf().rotateX((float) Math.toRadians(camera.m_90589_())).rotateY((float) Math.toRadians(camera.m_90590_() + 180));
        // The field of view stays at 70 degrees and the far plane at 512, whereas the game takes
        // them from the FOV option and the render distance.
        Frustum frustum = new Frustum(new Matrix4f().rotation(view), new Matrix4f().perspective((float) Math.toRadians(70), (float) mc.guiWidth / mc.guiHeight, 0.05f, 512f));
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        PoseStack pose = new PoseStack();
        pose.m_252781_(view);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) drawBlocks(pose, buffers, cam, frustum);
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) drawEntities(pose, buffers, cam, frustum, pt);
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) drawBlockEntities(pose, buffers, cam, frustum, pt);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, pt, camera, frustum));
        }
        buffers.m_109911_();
        int light = LevelRenderer.m_109541_(clientLevel, local.m_20183_());
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = local.m_21120_(hand);
            if (hand == InteractionHand.OFF_HAND && stack.m_41619_()) continue;
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers, light, pt, 0, 0, stack))) continue;
            if (!stack.m_41619_()) mc.m_91291_().m_269128_(stack, hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    light, OverlayTexture.f_118083_, new PoseStack(), buffers, clientLevel, 0);
            else playerRenderer.m_117770_(new PoseStack(), buffers, light, local);
        }
        buffers.m_109911_();
        mc.renderGui(mouseX, mouseY);
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
        drain();
        emit("frame: " + FrameLog.summary());
        pushClient();
        report();
    }

    /** Placed blocks near the camera (not the plain terrain), through the block renderer with their model data. */
    private void drawBlocks(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Frustum frustum) {
        BlockPos c = BlockPos.m_274561_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        // Only blocks within 12 of the camera on each axis are drawn, whereas the game draws chunk
        // sections out to the render distance.
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-12, -12, -12), c.m_7918_(12, 12, 12))) {
            BlockState s = clientLevel.m_8055_(p);
            BlockEntity be = clientLevel.m_7702_(p);
            if (s.m_60795_() || s == clientLevel.terrain(p) || be != null && blockEntityRenderers.containsKey(be.m_58903_()) || !frustum.m_113029_(new AABB(p))) continue;
            pose.m_85836_();
            pose.m_85837_(p.m_123341_() - cam.f_82479_, p.m_123342_() - cam.f_82480_, p.m_123343_() - cam.f_82481_);
            mc.m_91289_().renderInLevel(clientLevel, p.m_7949_(), s, pose, buffers);
            pose.m_85849_();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawEntities(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Frustum frustum, float pt) {
        boolean showSelf = mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON || local.m_5803_();
        for (Entity e : new ArrayList<>(clientLevel.entities())) {
            // This is a fixed 64-block cut-off; the game scales each entity's cut-off by its size
            // and the entity distance option.
            if (e.m_213877_() || e.m_20238_(cam) > 64 * 64) continue;
            Entity drawn = e == player ? local : e;
            if (e == player && !showSelf) continue;
            if (drawn instanceof Player p && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p))) continue;
            EntityRenderer r = mc.entityRenderDispatcher.m_114382_(drawn);
            if (r == null) { if (drawn instanceof Player p) FrameLog.object("player " + p.m_7755_().getString()); continue; }
            if (!r.m_5523_(drawn, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            pose.m_85836_();
            pose.m_85837_(e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_);
            mc.entityRenderDispatcher.render(drawn, e.m_146908_(), pt, pose, buffers, LevelRenderer.m_109541_(clientLevel, e.m_20183_()));
            pose.m_85849_();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawBlockEntities(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Frustum frustum, float pt) {
        for (BlockEntity be : new ArrayList<>(clientLevel.blockEntities())) {
            BlockEntityRenderer r = blockEntityRenderers.get(be.m_58903_());
            BlockPos p = be.m_58899_();
            if (r == null || Vec3.m_82512_(p).m_82557_(cam) > 64 * 64 || !frustum.m_113029_(new AABB(p))) continue;
            pose.m_85836_();
            pose.m_85837_(p.m_123341_() - cam.f_82479_, p.m_123342_() - cam.f_82480_, p.m_123343_() - cam.f_82481_);
            FrameLog.object("block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(be.m_58903_()));
            r.m_6922_(be, pt, pose, buffers, LevelRenderer.m_109541_(clientLevel, p), OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }
}
