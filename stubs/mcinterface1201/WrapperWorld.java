// Stand-in for the vehicle mod's WrapperWorld: the vehicle mod's view of a level and its entities.
package mcinterface1201;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class WrapperWorld {
    private static final Map<Level, WrapperWorld> WRAPPERS = new HashMap<>();

    private final Level level;
    /** Host side: the vehicle mod's entities in the level. */
    public final List<AEntityB_Existing> entities = new ArrayList<>();

    private WrapperWorld(Level level) {
        this.level = level;
    }

    /** One wrapper per level. */
    public static WrapperWorld getWrapperFor(Level level) {
        return WRAPPERS.computeIfAbsent(level, WrapperWorld::new);
    }

    public <T> List<T> getEntitiesOfType(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Host side: one level tick as the game runs it: START, the update of each vehicle, END. */
    public void tick() {
        ++level.gameTime;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        getEntitiesOfType(EntityVehicleF_Physics.class).forEach(EntityVehicleF_Physics::update);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
    }
}
