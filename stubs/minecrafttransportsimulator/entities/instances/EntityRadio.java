// Stand-in for the vehicle mod's own radio in a vehicle.
package minecrafttransportsimulator.entities.instances;

public class EntityRadio {
    /** Host side: whether it still plays, and whether it is still in the world. */
    public boolean playing = true;
    public boolean isValid = true;

    public void stop() {
        playing = false;
    }

    public void remove() {
        isValid = false;
    }
}
