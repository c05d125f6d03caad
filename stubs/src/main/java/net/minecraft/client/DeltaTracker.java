// Stand-in for Minecraft's frame timing: game ticks elapsed since the last frame and the partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A tracker that always reports the same value. */
    final class DefaultValue implements DeltaTracker {
        private final float value;

        public DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return this.value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return this.value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return this.value;
        }
    }

    /**
     * The client's clock: advanced with the wall time in milliseconds, it counts how many whole
     * ticks passed (at msPerTick each) and keeps the fraction of the next one as the partial tick.
     * While paused the game partial tick is frozen at the value it had when the pause began.
     */
    class Timer implements DeltaTracker {
        private final float msPerTick;
        private long lastMs;
        private boolean started;
        private float deltaTicks;
        private float realtimeDeltaTicks;
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        public Timer(float ticksPerSecond, long nowMs) {
            this.msPerTick = 1000.0F / ticksPerSecond;
            this.lastMs = nowMs;
            this.started = true;
        }

        /** Advances the clock to nowMs and returns the number of whole ticks to run. */
        public int advanceTime(long nowMs) {
            if (!this.started) {
                this.lastMs = nowMs;
                this.started = true;
            }
            this.realtimeDeltaTicks = (nowMs - this.lastMs) / this.msPerTick;
            this.lastMs = nowMs;
            this.deltaTicks = this.realtimeDeltaTicks;
            this.partialTick += this.deltaTicks;
            int ticks = (int) this.partialTick;
            this.partialTick -= ticks;
            return ticks;
        }

        /** Sets the partial tick directly, for a frame drawn between two fixed ticks. */
        public void setPartialTick(float partialTick) {
            this.partialTick = Math.max(0.0F, Math.min(1.0F, partialTick));
        }

        public void updatePauseState(boolean pause) {
            if (pause && !this.paused) {
                this.pausedPartialTick = this.partialTick;
            }
            this.paused = pause;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return this.deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            if (!runsNormally && this.paused) {
                return this.pausedPartialTick;
            }
            return this.partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return this.realtimeDeltaTicks;
        }
    }
}
