// Stand-in for the vehicle mod's EntityVehicleF_Physics: a vehicle with a position, motion,
// orientation, mass, collision boxes, parts and radio. It keeps the damage it takes and the
// movement it sends to clients.
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.jsondefs.JSONVehicle;

public class EntityVehicleF_Physics extends AEntityB_Existing {
    /** Saved with the vehicle, so a vehicle loaded again has the same one. */
    public UUID uniqueUUID = UUID.randomUUID();
    public final JSONVehicle definition = new JSONVehicle();
    public boolean isValid = true;
    public int ticksExisted;
    public final Point3D position = new Point3D();
    public final Point3D prevPosition = new Point3D();
    /** Blocks per tick. */
    public final Point3D motion = new Point3D();
    public final Point3D headingVector = new Point3D(0.0, 0.0, 1.0);
    public final RotationMatrix orientation = new RotationMatrix();
    /** The mass as of the last update; 0 before the first. */
    public double currentMass;
    private final double mass;
    public final List<BoundingBox> collisionBoxes = new ArrayList<>();
    /** The vehicle's boxes and its parts'. */
    public final List<BoundingBox> allCollisionBoxes = new ArrayList<>();
    /** The boxes where parts can be placed, with the name of their slot. */
    public final Map<BoundingBox, String> partSlotBoxes = new HashMap<>();
    /** The outer box around the whole vehicle. */
    public final BoundingBox encompassingBox = new BoundingBox(new Point3D(), 0.0, 0.0, 0.0);
    public final List<APart> allParts = new ArrayList<>();
    public EntityRadio radio;
    /** Host side: the damage taken, and the movement and rotation sent to clients, summed. */
    public double damageTaken;
    public final Point3D serverDeltaMotion = new Point3D();
    public final Point3D serverDeltaRotation = new Point3D();

    public EntityVehicleF_Physics(double mass) {
        this.mass = mass;
    }

    public double getMass() {
        return mass;
    }

    public boolean canCollideWith(EntityVehicleF_Physics other) {
        return other != this;
    }

    public void addToServerDeltas(Point3D motion, Point3D rotation, double pathing) {
        serverDeltaMotion.add(motion);
        serverDeltaRotation.add(rotation);
    }

    public void attack(Damage damage) {
        damageTaken += damage.amount;
    }

    /** Host side: one tick of the vehicle mod's update: moves by the motion, ages, weighs, places the boxes. */
    public void update() {
        prevPosition.set(position);
        position.add(motion);
        ++ticksExisted;
        currentMass = getMass();
        updateCollisionBoxes(false);
    }

    /** Places every box at the position plus its offset turned by the orientation, and the heading on the orientation's forward. */
    protected void updateCollisionBoxes(boolean requiresDeltaUpdates) {
        Stream.of(collisionBoxes, allCollisionBoxes, partSlotBoxes.keySet(), List.of(encompassingBox)).flatMap(boxes -> boxes.stream())
            .forEach(box -> box.globalCenter.set(box.localCenter).rotate(orientation).add(position));
        headingVector.set(0.0, 0.0, 1.0).rotate(orientation);
    }
}
