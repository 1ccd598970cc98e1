// Stand-in for Forge's base of all events.
package net.minecraftforge.eventbus.api;

public class Event {
}
