// Stand-in for the vehicle mod's APart: a part on a vehicle, with whoever rides it.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

public class APart extends AEntityB_Existing {
    public final EntityVehicleF_Physics vehicleOn;
    public IWrapperEntity rider;

    public APart(EntityVehicleF_Physics vehicleOn) {
        this.vehicleOn = vehicleOn;
    }
}
