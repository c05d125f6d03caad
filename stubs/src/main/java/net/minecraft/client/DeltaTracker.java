// Stand-in for Minecraft's frame timing: the partial tick a frame is drawn at.
package net.minecraft.client;

public interface DeltaTracker {

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /**
     * The client's clock. The host runs whole ticks by command and draws each frame between two of
     * them, right after the last, so the part of the next tick that has passed is always none.
     */
    class Timer implements DeltaTracker {

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 0.0F;
        }
    }
}
