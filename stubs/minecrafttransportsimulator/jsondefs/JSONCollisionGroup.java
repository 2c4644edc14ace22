// Stand-in for the vehicle mod's JSONCollisionGroup: a group of collision boxes as a vehicle's
// definition declares it, with the animations that move it.
package minecrafttransportsimulator.jsondefs;

import java.util.List;

public class JSONCollisionGroup {
    /** The name of an animation this group's own animations follow. */
    public String applyAfter;
    public List<JSONAnimationDefinition> animations;

    public enum CollisionType {
        VEHICLE, ENTITY, BLOCK
    }

    /** One box of the group: the action it starts when used, and the variable it is bound to. */
    public static class JSONCollisionBox {
        public String action;
        public String variableName;
    }
}
