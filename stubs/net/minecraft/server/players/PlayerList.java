// Stand-in for Minecraft's list of online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players; the server adds and removes them here. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** The online player with that UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    /** Replaces the player by a fresh entity with the same profile, as respawning does. */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer fresh = new ServerPlayer(player.m_36316_());
        players.set(players.indexOf(player), fresh);
        return fresh;
    }
}
