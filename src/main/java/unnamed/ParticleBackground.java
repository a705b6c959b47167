/*
 * Keeps a fixed pool of ten particles over a 240x320 area, each render advancing and drawing live
 * ones and then reviving idle ones. Changing the phase deactivates every particle, and the current
 * phase is passed to each later spawn.
 */
package unnamed;

public final class ParticleBackground
extends BaseCanvas
implements Scene {
    private int width;
    private int height;
    private SlideEffect[] particles;
    private int color;
    private int phase;
    private int spawnCount;

    public final void setPhase(int phase) {
        // Setting the same phase again is a no-op, so repeated calls don't clear the particles.
        if (this.phase == phase) {
            return;
        }
        this.phase = phase;
        for (SlideEffect particle : this.particles) {
            particle.deactivate();
        }
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setSpawnCount(int spawnCount) {
        this.spawnCount = spawnCount;
    }

    // the arguments are ignored; the screen size is fixed
    public ParticleBackground(int requestedWidth, int requestedHeight) {
        takesInput = false;
        int screenHeight = 320;
        int screenWidth = 240;
        this.width = screenWidth;
        this.height = screenHeight;
        SlideEffect.setScreenSize(this.width, this.height);
        this.color = 0xFFFFFF;
        this.phase = 0;
        this.spawnCount = 1;
        this.particles = new SlideEffect[10];
        for (int i = 0; i < 10; ++i) {
            this.particles[i] = new SlideEffect();
        }
    }

    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setColor(this.color);
        for (SlideEffect particle : this.particles) {
            // A particle is drawn only while active and when advance returns true.
            if (!particle.isActive() || !particle.advance()) continue;
            particle.draw(graphics);
        }
        // Up to spawnCount idle particles are revived per render, each from the first inactive
        // slot; once none is free the render ends, so with all ten active nothing spawns. A
        // spawned particle is first advanced and drawn on the next render.
        for (int i = 0; i < this.spawnCount; ++i) {
            SlideEffect freeParticle;
            SlideEffect[] pool = this.particles;
            int count = pool.length;
            int index = 0;
            while (true) {
                if (index >= count) {
                    freeParticle = null;
                    break;
                }
                SlideEffect candidate = pool[index];
                if (!candidate.isActive()) {
                    freeParticle = candidate;
                    break;
                }
                ++index;
            }
            if (freeParticle == null) {
                return;
            }
            freeParticle.spawn(this.phase);
        }
    }
}
