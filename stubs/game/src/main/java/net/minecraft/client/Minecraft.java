// Stand-in for Minecraft's client: a plain client with a level, input, ticks, screens, resource loads and the frame passes the mod hooks into.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable HitResult hitResult;
    public @Nullable Screen screen;
    /** Ticks before a missed attack may be tried again. */
    protected int missTime;

    /** Loader hooks (the stand-in loaders fire their own events from these). */
    public final List<Consumer<Minecraft>> endTickListeners = new ArrayList<>();
    public final List<Consumer<ClientPacketListener>> joinListeners = new ArrayList<>();

    private final ToastManager toastManager = new ToastManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Queue<Runnable> serverPackets = new ArrayDeque<>();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(new ItemModelResolver());
    private final FirstPersonHandsAndItemsRenderer handsRenderer = new FirstPersonHandsAndItemsRenderer(itemInHandRenderer);
    public final LevelRenderer levelRenderer = new LevelRenderer(this, itemInHandRenderer);
    public final FirstPersonHandsAndItemsRenderState handState = new FirstPersonHandsAndItemsRenderState();
    private @Nullable ClientPacketListener connection;
    private ResourceManager resourceManager;
    private float partialTick;
    private final int guiWidth = 520;
    private final int guiHeight = 300;
    /** The next attack lands as a critical hit (the player is falling). */
    public boolean nextAttackCrits;

    /**
     * Starts the client: options, then the loader's mod initialisation (key mappings registered), then
     * {@code options.txt} read, then the first resource load.
     */
    public Minecraft(Path gameDirectory, Consumer<Minecraft> modInitialisation) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        modInitialisation.accept(this);
        options.load();
        reloadResourcePacks();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ToastManager getToastManager() { return toastManager; }
    public @Nullable ClientPacketListener getConnection() { return connection; }
    public DeltaTracker getDeltaTracker() { return runsNormally -> partialTick; }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A resource (re)load (F3+T): a fresh resource manager over the built-in assets and resourcepacks/, then every built pipeline with shader files compiled and installed. */
    public void reloadResourcePacks() {
        resourceManager = new ResourceManager(gameDirectory.resolve("resourcepacks"));
        PipelineCache cache = PipelineCache.compile(resourceManager, RenderPipeline.allBuilt());
        RenderSystem.setCurrentPipelineCache(cache);
    }

    /** Joins a level as the given player; the join listeners run with the new connection. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        level.addEntity(player);
        hitResult = new HitResult(HitResult.Type.MISS);
        connection = new ClientPacketListener(this);
        for (Consumer<ClientPacketListener> listener : joinListeners) listener.accept(connection);
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    /** One client tick: queued tasks and packets, input, the level, the first-person equip animation, then the end-of-tick listeners. */
    public void tick() {
        while (!tasks.isEmpty()) tasks.poll().run();
        while (!serverPackets.isEmpty()) serverPackets.poll().run();
        if (missTime > 0) missTime--;
        if (screen == null && player != null) handleKeybinds();
        if (level != null) level.tickEntities();
        if (player != null) tickHands(player);
        for (Consumer<Minecraft> listener : endTickListeners) listener.accept(this);
    }

    private void handleKeybinds() {
        for (int i = 0; i < 9; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) player.getInventory().setSelectedSlot(i);
        }
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        continueAttack(screen == null && options.keyAttack.isDown());
    }

    /** Lowers the hand when the held item changes and raises it with the new one, as the game's equip animation does. */
    private void tickHands(LocalPlayer player) {
        ItemStack held = player.getMainHandItem();
        handState.oldMainHandHeight = handState.mainHandHeight;
        boolean same = held == handState.mainHandItem;
        float target = same ? (float) Math.pow(player.getAttackStrengthScale(1.0f), 3) : 0.0f;
        handState.mainHandHeight += Math.clamp(target - handState.mainHandHeight, -0.4f, 0.4f);
        if (handState.mainHandHeight < 0.1f) handState.mainHandItem = held;
    }

    /** Attack input: hits the targeted entity (the server answers with a damage event) or misses; either way the hand swings. */
    protected boolean startAttack() {
        if (missTime > 0 || hitResult == null || player == null || player.isHandsBusy()) return false;
        ItemStack held = player.getMainHandItem();
        if (player.cannotAttackWithItem(held, 0)) return false;
        boolean hit = false;
        if (hitResult instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            boolean crit = nextAttackCrits;
            int attacker = player.getId();
            serverPackets.add(() -> {
                if (crit) connection.handleAnimate(new ClientboundAnimatePacket(target.getId(), ClientboundAnimatePacket.CRITICAL_HIT));
                connection.handleDamageEvent(new ClientboundDamageEventPacket(target.getId(), attacker));
            });
            player.resetAttackStrengthTicker();
            hit = true;
        } else if (hitResult.getType() == HitResult.Type.MISS) {
            missTime = 10;
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
        return hit;
    }

    /** Use input: using the held item on a block swings the hand. */
    protected void startUseItem() {
        if (player != null && !player.isHandsBusy() && hitResult != null && hitResult.getType() == HitResult.Type.BLOCK)
            player.swing(InteractionHand.MAIN_HAND);
    }

    /** Held attack: mining a block keeps swinging. */
    protected void continueAttack(boolean leftClick) {
        if (!leftClick) missTime = 0;
        if (missTime <= 0 && leftClick && player != null && !player.isHandsBusy() && hitResult != null
                && hitResult.getType() == HitResult.Type.BLOCK)
            player.swing(InteractionHand.MAIN_HAND);
    }

    /** One frame: the level's entities, then (in first person) the hand pass; returns what was submitted. */
    public SubmitNodeCollector renderFrame(float partialTick) {
        this.partialTick = partialTick;
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (level == null || player == null) return collector;
        levelRenderer.renderLevel(collector, partialTick);
        if (options.getCameraType().isFirstPerson()) {
            collector.pass = "hand";
            PlayerRenderState playerState = new PlayerRenderState();
            handsRenderer.submitHandsWithItems(partialTick, new PoseStack(), collector, playerState, handState);
        }
        return collector;
    }

    /** Paints the open screen (over the level) into an image. */
    public BufferedImage renderGui(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(image);
        g.fill(0, 0, guiWidth, guiHeight, level == null ? 0xFF000000 : 0xFF6D8FB0);
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(g, mouseX, mouseY, partialTick);
        return image;
    }
}
