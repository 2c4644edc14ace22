// Stand-in for the vehicle mod's WrapperPlayer: the vehicle mod's view of a player.
package mcinterface1201;

import java.util.HashMap;
import java.util.Map;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.server.level.ServerPlayer;

public class WrapperPlayer implements IWrapperEntity {
    private static final Map<ServerPlayer, WrapperPlayer> WRAPPERS = new HashMap<>();

    private final ServerPlayer player;
    /** Host side: the vehicle or part the player rides, or null. */
    public AEntityB_Existing riding;

    private WrapperPlayer(ServerPlayer player) {
        this.player = player;
    }

    /** One wrapper per player, so a rider compares equal to itself. */
    public static WrapperPlayer getWrapperFor(ServerPlayer player) {
        return WRAPPERS.computeIfAbsent(player, WrapperPlayer::new);
    }

    public AEntityB_Existing getEntityRiding() {
        return riding;
    }

    public Point3D getPosition() {
        return new Point3D(player.x, player.y, player.z);
    }
}
