// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: the host sets the level, player and hit result of the acting player; the public
 * plumbing below is how the host ticks, draws the GUI and feeds keys and mouse clicks.
 */
public class Minecraft {
    private static final List<String> HUD = List.of("hotbar", "crosshair", "player_health", "food_level", "experience_bar", "sleep_fade", "chat_panel");
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(new Camera());
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ReloadableResourceManager resourceManager = new ReloadableResourceManager("assets");
    public final ModelManager modelManager = new ModelManager();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new BlockModelShaper(modelManager));
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    /** Plumbing: GUI size in scaled pixels, the frame's partial tick and its length in ticks. */
    public int guiWidth = 427, guiHeight = 240;
    public float partialTick, deltaFrameTime = 1f;

    /** Plumbing: a new client becomes the instance. */
    public Minecraft() { instance = this; }

    /**
     * Creates a client when none exists; the game's getInstance only returns the one already
     * running.
     */
    public static Minecraft m_91087_() { return instance != null ? instance : new Minecraft(); }

    /**
     * Paused whenever the open screen pauses; the game also needs a single-player world not opened
     * to LAN.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    public float m_91296_() { return partialTick; }
    public float m_91297_() { return deltaFrameTime; }
    public ResourceManager m_91098_() { return resourceManager; }
    public TextureManager m_91097_() { return textureManager; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public SoundManager m_91106_() { return soundManager; }

    /** Opens a screen (null closes it): Opening may swap or stop it, the old screen gets Closing. */
    public void m_91152_(Screen screen) {
        // Null always just closes the screen here; the game opens the title screen instead when no
        // level is loaded.
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) { old.m_7861_(); MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old)); }
        f_91080_ = screen;
        if (screen != null) { KeyMapping.releaseAll(); screen.m_6575_(this, guiWidth, guiHeight); }
    }

    /** Plumbing, once per client tick (between ClientTickEvent START and END): the screen ticks, the player's movement input is read from the keys. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        // A sleeping player gets the in-bed screen; it goes once the player is up.
        if (f_91080_ == null && f_91074_ != null && f_91074_.m_5803_()) m_91152_(new net.minecraft.client.gui.screens.InBedChatScreen());
        else if (f_91080_ instanceof net.minecraft.client.gui.screens.InBedChatScreen && (f_91074_ == null || !f_91074_.m_5803_())) m_91152_(null);
        if (f_91074_ != null) {
            f_91074_.f_108618_.tick(f_91066_);
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Plumbing: sets the camera at the player's eyes and lets ComputeCameraAngles change the angles. */
    public Camera setupCamera() {
        Camera camera = f_91063_.m_109153_();
        if (f_91074_ != null) camera.setup(f_91074_);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.m_90572_(angles.getYaw(), angles.getPitch());
        return camera;
    }

    /** Plumbing: draws the HUD (unless hidden; each part may be cancelled) and then the open screen. */
    public GuiGraphics renderGui(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(guiWidth, guiHeight);
        if ((!f_91066_.f_92062_ || f_91080_ != null) && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, partialTick))) {
            for (String id : HUD)
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(g, partialTick, new NamedGuiOverlay(new ResourceLocation("minecraft", id))))) FrameLog.object("hud " + id);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, partialTick));
        }
        if (f_91080_ != null) {
            FrameLog.object("screen " + f_91080_.getClass().getSimpleName());
            f_91080_.m_88315_(g, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, g, mouseX, mouseY, partialTick));
        }
        return g;
    }

    /** Plumbing: a key action (1 press, 0 release, 2 repeat) goes to the open screen or to the key mappings. */
    public void key(int key, int scanCode, int action, int modifiers) {
        Screen screen = f_91080_;
        if (screen == null) KeyMapping.set(key, action != 0);
        else if (action == 0) screen.m_7920_(key, scanCode, modifiers);
        else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers))) screen.m_7933_(key, scanCode, modifiers);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** Plumbing: a mouse button went down or up at a GUI position. */
    public void mouse(double x, double y, int button, boolean down) {
        Screen screen = f_91080_;
        // A button release with a screen open goes nowhere here; the game passes it to the
        // screen's mouseReleased.
        if (screen == null) KeyMapping.set(-1 - button, down);
        else if (down && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) screen.m_6375_(x, y, button);
    }

    /**
     * Plumbing: the attack or use key is about to act with a hand. False when a listener cancelled
     * it (the hand then swings unless the listener said not to); the host does the action otherwise.
     */
    public boolean interact(boolean attack, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(attack ? f_91066_.f_92096_ : f_91066_.f_92095_, hand);
        if (!MinecraftForge.EVENT_BUS.post(event)) return true;
        if (event.shouldSwingHand() && f_91074_ != null) f_91074_.m_6674_(hand);
        return false;
    }
}
