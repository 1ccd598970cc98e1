package com.fenlavio.fenlavio;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hotfix mod that keeps player health within the player's current (morph-adjusted) max health,
 * in particular after respawning and logging in.
 */
@Mod(FenlaVio.MODID)
public class FenlaVio {

    public static final String MODID = "fenlavio";
    /**
     * Shared by every handler so all log lines carry the mod id as the logger name.
     */
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Forge builds this once at load; no bus registration is needed because the event class
     * self-subscribes.
     */
    public FenlaVio() {
        // All logic is handled by @SubscribeEvent handlers in FenlaVioEvents.
        LOGGER.info("[FenlaVio] Initialized.");
    }
}
