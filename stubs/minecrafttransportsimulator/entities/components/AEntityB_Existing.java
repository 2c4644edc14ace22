// Stand-in for the vehicle mod's AEntityB_Existing: the common supertype of vehicles and parts.
package minecrafttransportsimulator.entities.components;

public abstract class AEntityB_Existing {
}
