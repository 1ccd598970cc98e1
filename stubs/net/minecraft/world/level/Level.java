// Stand-in for Minecraft's world: only which side it runs on.
package net.minecraft.world.level;

public class Level {

    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** Whether this is the client side. */
    public boolean m_5776_() {
        return clientSide;
    }
}
