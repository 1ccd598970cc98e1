package com.fenlavio.fenlavio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Contains all Forge event handlers for FenlaVio.
 *
 * PHASE 1 – LivingDeathEvent:
 *   Record the player's max health at death in deathMaxMap, keyed by player UUID.
 *
 * PHASE 2 – PlayerRespawnEvent / PlayerLoggedInEvent:
 *   Schedule a one-shot server-tick handler. On respawn this only happens when the recorded
 *   max was below VANILLA_MAX. The handler clamps health once the current max is below
 *   VANILLA_MAX again, or gives up after MAX_TICKS ticks.
 *
 * In addition, every server tick clamps any player whose health exceeds the current max.
 */
@Mod.EventBusSubscriber(modid = FenlaVio.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FenlaVioEvents {

    // The default Minecraft player max health.
    private static final float VANILLA_MAX = 20.0F;

    // Maximum server ticks a one-shot clamp waits before giving up.
    private static final int MAX_TICKS = 10;

    // Maps player UUID -> max health that was active at death time.
    // Entries are removed when the player respawns.
    private static final Map<UUID, Float> deathMaxMap = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // PHASE 1: Capture health state at death time
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only players are tracked; other living entities dying are ignored.
        if (!(event.getEntity() instanceof Player player)) return;
        // Runs only on the logical server, where health and attributes are authoritative.
        if (player.m_9236_().m_5776_()) return;

        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        if (attr == null) return;

        // Record the max health in effect at death so the respawn handler can tell
        // whether a reduced max was active.
        float maxAtDeath = (float) attr.m_22135_();
        // Keyed by UUID rather than the entity because respawn creates a new player object.
        Float previous = deathMaxMap.put(player.m_20148_(), maxAtDeath);
        if (previous != null) {
            // A second death before respawn overwrites the earlier record.
            FenlaVio.LOGGER.warn("[FenlaVio] LivingDeathEvent fired again for '{}' before respawn \u2014 overwriting previous recorded death max={} with new value={}",
                player.m_36316_().getName(), previous, maxAtDeath);
        } else {
            FenlaVio.LOGGER.debug("[FenlaVio] Recorded death max={} for player '{}'",
                maxAtDeath, player.m_36316_().getName());
        }
    }

    // -------------------------------------------------------------------------
    // PHASE 2: Clamp health on the first stable tick after respawn
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        // Removed before the threshold test so a stale record never survives into a later respawn.
        Float recordedMax = deathMaxMap.remove(player.m_20148_());

        // Only act if: (a) we have a death record, AND (b) the max at death was below VANILLA_MAX.
        if (recordedMax == null || recordedMax >= VANILLA_MAX) return;

        // Same UUID as the removal key; the clamp looks the player up by it each tick rather than
        // holding the entity.
        // Each respawn registers a new listener instance; it stays on the bus until it calls
        // unregister.
        MinecraftForge.EVENT_BUS.register(new OneShotTickClamp(player.m_20148_(), recordedMax));

        FenlaVio.LOGGER.debug("[FenlaVio] Scheduled clamp for '{}' (recordedMax={})",
            player.m_36316_().getName(), recordedMax);
    }

    // -------------------------------------------------------------------------
    // LOGIN: Clamp health for edge cases
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        // No death record on login; the one-shot clamp works from the current max alone.
        // Scheduled on every login, so a max lowered by a morph restored after login is still
        // enforced within MAX_TICKS.
        MinecraftForge.EVENT_BUS.register(new OneShotTickClamp(player.m_20148_()));

        FenlaVio.LOGGER.debug("[FenlaVio] Scheduled login clamp for '{}'",
            player.m_36316_().getName());
    }

    // -------------------------------------------------------------------------
    // Continuous safety net: clamp overheal every tick
    // -------------------------------------------------------------------------

    /**
     * Fires every server tick to enforce: player.health <= currentMaxHealth
     * for every online player.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks fire in START and END; acting only at END avoids clamping twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Iterates all online players every tick, so cost grows linearly with player count.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
            if (attr == null) continue;

            // The max health the player has right now, including active modifiers.
            float currentMax = (float) attr.m_22135_();

            // Only lowers health; a player below max is never healed. Example: health 20 with max
            // 14 becomes 14.
            if (player.m_21223_() > currentMax) {
                float oldHealth = player.m_21223_();
                // Reads health again before writing so the log shows the pre-clamp value.
                player.m_21153_(currentMax);
                FenlaVio.LOGGER.info(
                    "[FenlaVio] Clamped overheal for '{}': health was {} but max health is {}.",
                    player.m_36316_().getName(),
                    oldHealth,
                    currentMax
                );
            }
        }
    }

    // -------------------------------------------------------------------------
    // Inner class: one-shot server-tick clamp listener
    // -------------------------------------------------------------------------

    /**
     * Registered on the Forge event bus, fires once per server tick via TickEvent.ServerTickEvent
     * (phase END).
     *
     * Logic on each tick:
     *   1. If the server is gone, unregister.
     *   2. If the player is not found, wait up to MAX_TICKS ticks, then give up.
     *   3. If the current max is below VANILLA_MAX, clamp health to it and unregister.
     *   4. Otherwise wait up to MAX_TICKS ticks, then give up.
     */
    public static class OneShotTickClamp {

        /**
         * Only the UUID is kept, so a player who dies again or relogs is still found by the
         * lookup.
         */
        private final UUID playerId;
        private int ticksWaited = 0;

        // The recorded max is not needed; the clamp reads the current max on each tick.
        public OneShotTickClamp(UUID playerId, float recordedMorphMax) {
            // The recorded max is accepted but not stored, so both constructors behave the same.
            this.playerId = playerId;
        }

        // For login events: no known death record.
        public OneShotTickClamp(UUID playerId) {
            // 0.0 is only a filler; it has no effect because the value is discarded.
            this(playerId, 0.0F);
        }

        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;

            // Counted before any check so the MAX_TICKS limit covers both the missing-player and
            // unchanged-max waits.
            ticksWaited++;

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // No server means shutdown; unregistering here keeps the listener from lingering.
            if (server == null) {
                unregister();
                return;
            }

            // Null while the player is offline or not yet in the list after login.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                // With MAX_TICKS 10 the listener gives up on the tenth END tick without finding
                // the player.
                if (ticksWaited >= MAX_TICKS) {
                    FenlaVio.LOGGER.debug("[FenlaVio] Giving up on clamp for {} after {} ticks (player not found)",
                        playerId, ticksWaited);
                    unregister();
                }
                // Returns without clamping; the lookup repeats next tick.
                return;
            }

            // Reads max health from the entity directly, unlike the global net, which uses the
            // attribute value.
            float currentMax = player.m_21233_();
            FenlaVio.LOGGER.debug("[FenlaVio] Tick {} clamp check: player='{}', currentMax={}",
                ticksWaited, player.m_36316_().getName(), currentMax);

            // currentMax < VANILLA_MAX means a morph modifier lowering max health is applied.
            boolean morphReapplied = (currentMax < VANILLA_MAX);

            // A max at or above 20 is treated as no morph, so such players are left to the global
            // tick handler.
            if (morphReapplied) {
                // The clamp target is the current (morph) max.
                if (player.m_21223_() > currentMax) {
                    player.m_21153_(currentMax);
                    FenlaVio.LOGGER.info(
                        "[FenlaVio] Clamped '{}' health to {} HP (morph max) after {} ticks",
                        player.m_36316_().getName(), currentMax, ticksWaited
                    );
                }
                // Unregisters even when no clamp was needed, since the morph max is already in
                // effect.
                unregister();
            } else {
                // Modifier not yet re-applied: wait up to MAX_TICKS for it.
                if (ticksWaited >= MAX_TICKS) {
                    // Reached when the max stays at 20 or above for all ten ticks.
                    FenlaVio.LOGGER.debug("[FenlaVio] Giving up after {} ticks \u2014 morph modifier not re-applied (morph removed on death?)", ticksWaited);
                    unregister();
                }
            }
        }

        /**
         * Removes this instance from the bus so no further ticks call it; later calls have no
         * other effect.
         */
        private void unregister() {
            MinecraftForge.EVENT_BUS.unregister(this);
        }
    }
}
