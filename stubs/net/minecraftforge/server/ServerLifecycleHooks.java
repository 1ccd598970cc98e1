// Stand-in for Forge's hook to the running server, which the server sets.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {

    private static MinecraftServer currentServer;

    /** The running server, or null while none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Forge sets and clears its server itself and has no public setter.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
