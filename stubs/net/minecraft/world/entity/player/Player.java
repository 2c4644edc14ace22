// Stand-in for Minecraft's Player: only the type a sound can be played for all but.
package net.minecraft.world.entity.player;

public class Player {
}
