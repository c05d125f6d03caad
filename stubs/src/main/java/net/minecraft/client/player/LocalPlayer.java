// Stand-in for Minecraft's client-side player: same id and UUID as the server player, its state and inventory mirrored from it each client tick; messages it shows go to the host's chat sink.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Player source;

    /** The client's copy of the server's player: it takes the same id, UUID and state. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, Player source) {
        super(level, source.getGameProfile());
        this.source = source;
        setId(source.getId());
        syncFrom(source);
        // The first copy has no motion: where it was is where it is.
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    /** Takes the server player's position, look, pose, motion, health and game mode; the old values become the "previous" ones for interpolation. */
    public void syncFrom(Player from) {
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = getYHeadRot();
        setPos(from.getX(), from.getY(), from.getZ());
        setYRot(from.getYRot());
        setXRot(from.getXRot());
        setYHeadRot(from.getYHeadRot());
        this.yBodyRot = from.yBodyRot;
        setDeltaMovement(from.getDeltaMovement());
        setOnGround(from.onGround());
        setShiftKeyDown(from.isShiftKeyDown());
        if (from.isSleeping() != isSleeping()) {
            if (from.isSleeping()) {
                startSleeping();
            } else {
                stopSleeping();
            }
        }
        if (from.isFallFlying() != isFallFlying()) {
            setFallFlying(from.isFallFlying());
        }
        setPose(from.getPose());
        setGameType(from.getGameType());
        setHealth(from.getHealth());
        // The inventory's contents, as the server sends them to the client.
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            getInventory().setItem(i, from.getInventory().getItem(i).copy());
        }
        this.tickCount = from.tickCount;
    }

    /** One client tick: follow the server player. */
    public void clientTick() {
        syncFrom(this.source);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        ServerPlayer.MESSAGES.accept((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
