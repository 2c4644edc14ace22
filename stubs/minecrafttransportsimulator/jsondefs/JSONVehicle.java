// Stand-in for the vehicle mod's vehicle definition: only whether the vehicle is an aircraft.
package minecrafttransportsimulator.jsondefs;

public class JSONVehicle {
    public final Motorized motorized = new Motorized();

    public static class Motorized {
        public boolean isAircraft;
    }
}
