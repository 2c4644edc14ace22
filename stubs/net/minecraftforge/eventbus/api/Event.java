// Stand-in for Forge's Event: the base type of everything posted on the bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
