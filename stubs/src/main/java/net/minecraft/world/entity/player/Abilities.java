// Stand-in for Minecraft's player abilities: flying, may fly, instant build, invulnerable and speeds.
package net.minecraft.world.entity.player;

/**
 * Keeps both speeds without accessors, unlike Minecraft, which offers getFlyingSpeed and
 * getWalkingSpeed.
 */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public void copyFrom(Abilities other) {
        invulnerable = other.invulnerable;
        flying = other.flying;
        mayfly = other.mayfly;
        instabuild = other.instabuild;
        mayBuild = other.mayBuild;
        flyingSpeed = other.flyingSpeed;
        walkingSpeed = other.walkingSpeed;
    }

    @Override
    public String toString() {
        return "flying=" + flying + ", mayfly=" + mayfly + ", instabuild=" + instabuild + ", invulnerable=" + invulnerable;
    }
}
