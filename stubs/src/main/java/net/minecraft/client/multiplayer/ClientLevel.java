// Stand-in for Minecraft's client-side level: the client's view of a server level (same blocks, time and entities), where the player's id finds the LocalPlayer.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level source;

    public ClientLevel(Minecraft minecraft, Level source) {
        super(source.dimension(), true);
        this.minecraft = minecraft;
        this.source = source;
    }

    /** The entity the server knows by that id; the player's id gives the client's own player. */
    @Override
    public Entity getEntity(int id) {
        if (this.minecraft.player != null && this.minecraft.player.getId() == id) {
            return this.minecraft.player;
        }
        return this.source.getEntity(id);
    }

    /** The server's entities, with the client's own player in place of the server's copy. */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : this.source.getAllEntities()) {
            if (this.minecraft.player != null && entity.getId() == this.minecraft.player.getId()) {
                all.add(this.minecraft.player);
            } else {
                all.add(entity);
            }
        }
        return all;
    }

    @Override
    public long getGameTime() {
        return this.source.getGameTime();
    }

    @Override
    public float getTimeOfDay(float partialTick) {
        return this.source.getTimeOfDay(partialTick);
    }

    @Override
    public boolean isSolidBlock(int x, int y, int z) {
        return this.source.isSolidBlock(x, y, z);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return this.source.getBrightness(layer, pos);
    }
}
