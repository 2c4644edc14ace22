// Stand-in for the vehicle mod's PacketVehicleServerMovement: a vehicle's move and turn for the clients.
package minecrafttransportsimulator.packets.instances;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

public class PacketVehicleServerMovement {
    public final EntityVehicleF_Physics vehicle;
    public final Point3D motion;

    public PacketVehicleServerMovement(EntityVehicleF_Physics vehicle, Point3D motion, Point3D rotation, double pathing) {
        this.vehicle = vehicle;
        this.motion = motion;
    }
}
