// Stand-in for the vehicle mod's BoundingBox: an axis-aligned box given by its centre and radii,
// placed by its vehicle at an offset from the vehicle's position.
package minecrafttransportsimulator.baseclasses;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

public class BoundingBox {
    /** Host side: the centre's offset from the vehicle's position, before the vehicle turns it. */
    public final Point3D localCenter;
    public final Point3D globalCenter = new Point3D();
    public double widthRadius;
    public double heightRadius;
    public double depthRadius;
    /** What the box collides with. */
    public final Set<JSONCollisionGroup.CollisionType> collisionTypes = EnumSet.noneOf(JSONCollisionGroup.CollisionType.class);
    public JSONCollisionGroup.JSONCollisionBox definition;
    public JSONCollisionGroup groupDef;

    public BoundingBox(Point3D localCenter, double widthRadius, double heightRadius, double depthRadius, JSONCollisionGroup.CollisionType... collisionTypes) {
        this.localCenter = localCenter;
        this.widthRadius = widthRadius;
        this.heightRadius = heightRadius;
        this.depthRadius = depthRadius;
        this.collisionTypes.addAll(Arrays.asList(collisionTypes));
    }
}
