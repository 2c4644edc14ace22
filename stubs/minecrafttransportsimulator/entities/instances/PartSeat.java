// Stand-in for the vehicle mod's PartSeat: a part a player sits in.
package minecrafttransportsimulator.entities.instances;

public class PartSeat extends APart {
    public PartSeat(EntityVehicleF_Physics vehicleOn) {
        super(vehicleOn);
    }
}
