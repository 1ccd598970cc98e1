/*
 * Tests the mod's server event handlers by registering them on the shared Forge bus, posting
 * login, death, respawn and tick events by hand, and checking both player health and the mod
 * logger's formatted lines. A log4j appender, added once, collects every message into a static
 * list, and the checks count the lines that contain a fragment. Each test sets the current server
 * and clears the log first, and a teardown step keeps clamps from one test out of the next.
 * Players go straight into the server's list with a chosen max health.
 */
package com.fenlavio.fenlavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Loads the mod as the example server does, and reads its log lines. */
class FenlaVioEventsTest {

    /**
     * Static and copy-on-write because the appender, added once for the whole class, writes into
     * it; start() empties it before each test.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    /**
     * JUnit makes a new instance for each test method by default, so every test gets its own
     * server and an empty player list.
     */
    private final MinecraftServer server = new MinecraftServer();

    @BeforeAll
    static void load() {
        // Only the static handlers are subscribed, because a Class is passed; this is done once
        // for all tests.
        MinecraftForge.EVENT_BUS.register(FenlaVioEvents.class);
        // It has no filter or layout and ignores exceptions; each event's message is stored with
        // its parameters filled in.
        AbstractAppender appender = new AbstractAppender("lines", null, null, true, null) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        // An appender must be started before log4j passes it events. The casts need
        // FenlaVio.LOGGER to be a log4j core Logger, and DEBUG lets debug-level lines reach the
        // list.
        appender.start();
        ((Logger) FenlaVio.LOGGER).addAppender(appender);
        ((Logger) FenlaVio.LOGGER).setLevel(Level.DEBUG);
    }

    @BeforeEach
    void start() {
        ServerLifecycleHooks.setCurrentServer(server);
        // Clearing after the server is set drops the lines from the previous test's teardown tick,
        // so counts cover only this test's posts.
        LOG.clear();
    }

    // With no server, one END tick takes every leftover one-shot clamp off the bus.
    @AfterEach
    void stop() {
        ServerLifecycleHooks.setCurrentServer(null);
        tick(1);
    }

    /**
     * Max is set to the given value but health stays at 20, and no login event is posted; the
     * tests post that themselves where they need it.
     */
    private ServerPlayer join(String name, double max) {
        ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), name));
        player.m_21051_(Attributes.f_22276_).setValue(max);
        server.m_6846_().m_11314_().add(player);
        return player;
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }

    /**
     * The fragment may match anywhere in a line, so a short fragment can count lines of several
     * kinds.
     */
    private static long lines(String part) {
        return LOG.stream().filter(line -> line.contains(part)).count();
    }

    /**
     * The event carries the fresh entity, so later checks must use the returned player, not the
     * one that died.
     */
    private ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer fresh = server.m_6846_().respawn(player);
        post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    @Test
    void everyTickClampLowersHealthToMaxAndNeverHeals() {
        ServerPlayer over = join("over", 14);
        ServerPlayer under = join("under", 14);
        under.m_21153_(10);
        // One tick lowers 'over' from health 20 to max 14 and leaves 'under' at 10, under its max.
        tick(1);
        assertEquals(14, over.m_21223_());
        assertEquals(1, lines("'over': health was 20.0 but max health is 14.0"));
        assertEquals(10, under.m_21223_());
    }

    @Test
    void respawnClampChecksUntilMorphMaxIsBackThenLeaves() {
        ServerPlayer bob = join("bob", 14);
        // The death is recorded with max 14; the respawned entity starts again at max 20.
        post(new LivingDeathEvent(bob));
        ServerPlayer fresh = respawn(bob);
        assertEquals(1, lines("Scheduled clamp for 'bob' (recordedMax=14.0)"));
        // With max still at 20, each of two ticks logs one check and the clamp stays.
        tick(2);
        assertEquals(2, lines("player='bob', currentMax=20.0"));
        fresh.m_21051_(Attributes.f_22276_).setValue(14);
        // Max is now 14: the first tick logs one check, lowers health from 20 to 14 and the clamp
        // leaves, so the next two ticks log nothing for bob.
        tick(3);
        assertEquals(1, lines("player='bob', currentMax=14.0"));
        assertEquals(14, fresh.m_21223_());
    }

    @Test
    void loginClampLeavesOnceMaxIsBelowVanilla() {
        post(new PlayerEvent.PlayerLoggedInEvent(join("carol", 14)));
        assertEquals(1, lines("Scheduled login clamp for 'carol'"));
        // Max 14 is already below 20, so the first tick handles carol and her clamp leaves: three
        // ticks give one line.
        tick(3);
        assertEquals(1, lines("player='carol'"));
    }

    @Test
    void respawnSchedulesNothingWithoutALoweredMaxAtDeath() {
        ServerPlayer full = join("full", 20);
        post(new LivingDeathEvent(full));
        // 'full' died at max 20, which was not lowered.
        respawn(full);
        // 'alive' never died, so there is no death record, even though its max is 14.
        respawn(join("alive", 14));
        assertEquals(0, lines("Scheduled clamp"));
    }

    @Test
    void secondDeathBeforeRespawnWarnsAndKeepsTheLaterMax() {
        ServerPlayer dan = join("dan", 14);
        post(new LivingDeathEvent(dan));
        dan.m_21051_(Attributes.f_22276_).setValue(12);
        // A second death before respawn logs a warning with both values, and the record takes the
        // later 12.
        post(new LivingDeathEvent(dan));
        assertEquals(1, lines("previous recorded death max=14.0 with new value=12.0"));
        respawn(dan);
        assertEquals(1, lines("(recordedMax=12.0)"));
    }

    @Test
    void nonPlayersAndClientSidePlayersAreIgnored() {
        ServerPlayer eve = join("eve", 14);
        // A death record for the UUID exists, so only the side check keeps the respawn out.
        post(new LivingDeathEvent(eve));
        LOG.clear();
        // A living entity that is not a player, in a server-side level.
        post(new LivingDeathEvent(new LivingEntity(eve.m_9236_(), UUID.randomUUID())));
        // A client-side player with eve's profile, and so the same UUID as her recorded death.
        Player client = new Player(new net.minecraft.world.level.Level(true), eve.m_36316_());
        post(new LivingDeathEvent(client));
        post(new PlayerEvent.PlayerRespawnEvent(client));
        post(new PlayerEvent.PlayerLoggedInEvent(client));
        assertEquals(List.of(), LOG);
    }

    @Test
    void oneShotClampGivesUpOnTheTenthEndTick() {
        post(new PlayerEvent.PlayerLoggedInEvent(join("frank", 20)));
        // 'gone' is never added to the list, so its clamp never finds it.
        post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer(new GameProfile(UUID.randomUUID(), "gone"))));
        // frank's max is 20, so his login clamp does not leave early; nine ticks are not enough to
        // give up.
        tick(9);
        assertEquals(0, lines("Giving up"));
        // The second tick shows that both have left the bus.
        tick(2);
        // Two give-up lines after eleven ticks: each clamp gave up once, on the tenth END tick,
        // and logged nothing on the eleventh.
        assertEquals(2, lines("Giving up"));
        // The two lines differ: only the one for the missing player says it was not found.
        assertEquals(1, lines("Giving up after 10 ticks"));
        assertEquals(1, lines("after 10 ticks (player not found)"));
    }

    @Test
    void withNoServerTicksDoNothingAndClampsLeave() {
        ServerPlayer gina = join("gina", 14);
        post(new PlayerEvent.PlayerLoggedInEvent(gina));
        ServerLifecycleHooks.setCurrentServer(null);
        // With no server, the tick does not lower gina's health from 20, and her clamp still
        // leaves the bus.
        tick(1);
        assertEquals(20, gina.m_21223_());
        ServerLifecycleHooks.setCurrentServer(server);
        // With the server back, another tick logs no check for gina, because her clamp is already
        // gone.
        tick(1);
        assertEquals(0, lines("player='gina'"));
    }
}
