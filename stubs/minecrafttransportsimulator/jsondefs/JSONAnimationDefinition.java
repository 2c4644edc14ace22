// Stand-in for the vehicle mod's JSONAnimationDefinition: the variable an animation follows.
package minecrafttransportsimulator.jsondefs;

public class JSONAnimationDefinition {
    public String variable;
}
