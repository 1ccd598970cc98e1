// Plays the server's part: loads the mod as Forge would and turns typed lines into game events.
package com.fenlavio.fenlavio.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.UUID;

import com.fenlavio.fenlavio.FenlaVio;
import com.fenlavio.fenlavio.FenlaVioEvents;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ExampleServer {

    private static final String USAGE =
        "usage: join|leave|die|respawn NAME, max|health NAME N, tick [N], list";

    public static void main(String[] args) throws IOException {
        // What Forge does at load: build the @Mod class, then register the @EventBusSubscriber.
        new FenlaVio();
        MinecraftForge.EVENT_BUS.register(FenlaVioEvents.class);
        MinecraftServer server = new MinecraftServer();
        // This is set once and never cleared, so every command typed below runs with a server
        // present.
        ServerLifecycleHooks.setCurrentServer(server);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until the end of input, one command per line; a bad command prints a message
        // instead of ending the loop.
        for (String line; (line = in.readLine()) != null; ) {
            try {
                // Trimming matters: leading spaces would make split give an empty first word. An
                // empty line still gives one empty word, which prints usage.
                run(line.trim().split("\\s+"), server.m_6846_());
            } catch (NoSuchElementException e) {
                System.out.println("no such player");
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            }
        }
    }

    /**
     * Dispatches on the first word. Where a command needs them, words[1] is the player name and
     * words[2] a number.
     */
    private static void run(String[] words, PlayerList players) {
        switch (words[0]) {
            case "tick" -> {
                // Each count posts a START and then an END server tick; "tick 3" posts six events,
                // and a count of zero or less posts none.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                }
            }
            // Prints each online player as name, health and max health, e.g. "bob 20.0/20.0".
            case "list" -> players.m_11314_().forEach(player -> System.out.println(
                player.m_36316_().getName() + " " + player.m_21223_() + "/" + player.m_21233_()));
            case "join" -> {
                // nameUUIDFromBytes is deterministic, so the same name gets the same UUID on every
                // join, even in a later run.
                UUID id = UUID.nameUUIDFromBytes(words[1].getBytes(StandardCharsets.UTF_8));
                ServerPlayer player = new ServerPlayer(new GameProfile(id, words[1]));
                // The player is in the list before the login event is posted. Joining twice under
                // one name adds a second player, and find then returns the first.
                players.m_11314_().add(player);
                post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            // Removes the first player with that name and posts no event.
            case "leave" -> players.m_11314_().remove(find(words, players));
            // As a morph would.
            case "max" -> find(words, players).m_21051_(Attributes.f_22276_).setValue(Double.parseDouble(words[2]));
            // Sets health directly, with no check against max.
            case "health" -> find(words, players).m_21153_(Float.parseFloat(words[2]));
            // Posts only the death event; the player stays in the list and its health is
            // unchanged.
            case "die" -> post(new LivingDeathEvent(find(words, players)));
            // respawn first puts a new entity in the list, and the event carries that one, not the
            // player who died.
            case "respawn" -> post(new PlayerEvent.PlayerRespawnEvent(players.respawn(find(words, players))));
            default -> System.out.println(USAGE);
        }
    }

    /** The online player named by the second word; NoSuchElementException when there is none. */
    private static ServerPlayer find(String[] words, PlayerList players) {
        return players.m_11314_().stream()
            .filter(player -> player.m_36316_().getName().equals(words[1])).findFirst().orElseThrow();
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }
}
