// Stand-in for Minecraft's damage type: the message id of a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
