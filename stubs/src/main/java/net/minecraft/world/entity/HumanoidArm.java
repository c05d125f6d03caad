// Stand-in for Minecraft's humanoid arm: which side is the main hand.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

}
