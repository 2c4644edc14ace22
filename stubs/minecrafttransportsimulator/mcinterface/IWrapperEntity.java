// Stand-in for the vehicle mod's IWrapperEntity: a game entity as the vehicle mod sees it.
package minecrafttransportsimulator.mcinterface;

public interface IWrapperEntity {
}
