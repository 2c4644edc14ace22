// Stand-in for the vehicle mod's Damage: an amount dealt to a vehicle's box by another.
package minecrafttransportsimulator.baseclasses;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

public class Damage {
    public final double amount;

    /** The last two, the entity behind the attacker and the kind of damage, are left out by the addon. */
    public Damage(double amount, BoundingBox box, AEntityB_Existing attacker, IWrapperEntity entityResponsible, String kind) {
        this.amount = amount;
    }
}
