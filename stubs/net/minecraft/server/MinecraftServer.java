// Stand-in for Minecraft's server: only its player list.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

/**
 * Built directly here; Minecraft's server class is abstract.
 */
public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();

    /** Its player list. */
    public PlayerList m_6846_() {
        return playerList;
    }
}
