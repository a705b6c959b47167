package unnamed;

public final class Enemy extends Actor {

    private static final short[] delays = new short[]{0x80, 0x96, 0xB4, 0xD8};

    private byte[] idleFrames;
    private byte[] walkFrames;
    private byte[] attackFrames;
    private byte[] hurtFrames;
    private byte[] deathFrames;
    private byte[] spawnFrames;
    private byte[] speeds;
    private byte frameLimit;
    private byte frameIndex;

    private int timer;
    private int healthLevel = -1;
    private int patternStep = 0;

    private short originX, originY;

    private byte velocityX, velocityY;
    private byte moveMode;

    public Enemy() {
        category = 4;
        state = 0;
    }

    // Sets up the frame, speed and pool tables for the given mode
    public final void setMode(byte enemyMode) {
        this.mode = enemyMode;
        byte[] baseFrames = {0, 1, 2};
        byte[] moveFrame  = {3, 4, 5};
        byte[] altFrames  = {6, 7, 8};
        byte[] speedTable = {8, 10, 12, 14, 16};
        switch (mode) {
            case 0:
                idleFrames   = baseFrames;
                walkFrames   = moveFrame;
                attackFrames = altFrames;
                hurtFrames   = new byte[]{9, 10, 11};
                deathFrames  = new byte[]{12, 13, 14};
                spawnFrames  = new byte[]{15, 16, 17};
                speeds = speedTable;
                // frameLimit and frameIndex double as the pool key and index that die() uses to
                // fetch a follow-up node.
                frameLimit = 5;
                frameIndex = 3;
                return;

            case 1:
                idleFrames   = baseFrames;
                walkFrames   = moveFrame;
                attackFrames = altFrames;
                hurtFrames   = new byte[]{9, 10, 11};
                deathFrames  = new byte[]{12, 13, 14};
                spawnFrames  = new byte[]{15, 16, 17};
                speeds = speedTable;
                frameLimit = 5;
                frameIndex = 4;
                return;

            case 2:
                idleFrames   = new byte[]{0};
                attackFrames = new byte[]{0};
                deathFrames  = new byte[]{1};
                spawnFrames  = new byte[]{2};
                speeds = new byte[]{4};
                frameLimit = 5;
                frameIndex = 4;
                return;

            case 3:
                walkFrames   = new byte[]{1, 2};
                deathFrames  = new byte[]{3};
                spawnFrames  = new byte[]{4};
                idleFrames = attackFrames = new byte[]{0};
                // Mode 3 replaces tileIndex, which is otherwise left as it was.
                tileIndex = new short[]{1};
                speeds = new byte[]{4};
                frameLimit = 5;
                frameIndex = 4;
                return;
        }
    }

    public final void setState(int newState) {
        // Re-entering the current state does nothing: no frame change and no events are posted.
        if (state == newState) return;
        // Frame values above 3 fall back to 0, so the three-entry frame tables are indexed within
        // 0..3; frame 3 itself would exceed them.
        int frameIdx = (frame > 3) ? 0 : frame;
        switch (newState) {
            case 0:
                healthLevel = -1;
                moveMode = 0;
                break;
            case 3:
                setFrame(attackFrames[frameIdx]);
                break;
            case 4:
                setFrame(hurtFrames[frameIdx]);
                break;
            case 7:
                setFrame(deathFrames[frameIdx]);
                break;
            case 2:
                setFrame(idleFrames[frameIdx]);
                // Entering state 2 anchors the wander area at the current position; the think loop
                // picks new targets around originX/originY.
                originX = targetX = (short) x;
                originY = targetY = (short) y;
                timer = 10;
                break;
            case 8:
                setFrame(spawnFrames[frameIdx]);
                break;
        }
        // The old state is captured before the overwrite so both the leaving (3) and entering (2)
        // events can be posted.
        byte prevAnim = state;
        state = (byte) newState;
        Level task = GameManager.getInstance().getTask();
        if (task != null) {
            task.postEvent(3, this, new Long(prevAnim));
            task.postEvent(2, this, new Long(newState));
        }
    }

    public final void steerTo(int targetX, int targetY) {
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        // Targets are stored before this return, so an arrival check against targetX/targetY still
        // matches when no motion is started.
        if (targetX == getX() && targetY == getY()) return;
        moveMode = 1;
        if (Math.abs(targetX - getX()) > Math.abs(targetY - getY())) {
            // Dominant axis here: its component is the table speed signed toward the target, e.g.
            // speed 10, dx -30 gives -10. abs(dx) is nonzero because it exceeds abs(dy).
            velocityX = (byte)(speeds[getSpeedIndex()] * (targetX - getX()) / Math.abs(targetX - getX()));
            // The minor axis is scaled by the same ratio, e.g. dy 15, dx -30, |vx| 10 gives vy 5,
            // so the path stays straight.
            velocityY = (byte)((targetY - getY()) * Math.abs(velocityX) / Math.abs(targetX - getX()));
            moveFlags = (targetX < getX()) ? (byte) 4 : (byte) 8;
        } else {
            // The else branch also takes ties; abs(dy) cannot be zero here because the early
            // return ruled out dx and dy both zero.
            velocityY = (byte)(speeds[getSpeedIndex()] * (targetY - getY()) / Math.abs(targetY - getY()));
            velocityX = (byte)((targetX - getX()) * Math.abs(velocityY) / Math.abs(targetY - getY()));
            moveFlags = (targetY < getY()) ? (byte) 16 : (byte) 32;
        }
    }

    public final void updateHealthLevel() {
        // Integer percent, e.g. 37 of 100 gives 37 and level 1; above 75 or at 0 the previous
        // level is kept.
        int hpPercent = getHealth() * 100 / getMaxHealth();
        if      (hpPercent > 50 && hpPercent <= 75) healthLevel = 0;
        else if (hpPercent > 25 && hpPercent <= 50) healthLevel = 1;
        else if (hpPercent > 0  && hpPercent <= 25) healthLevel = 2;
    }

    public final void deactivate() {
        active = false;
    }

    // In mode 3 the attack pattern follows the remaining health
    public final void performAttack() {
        active = true;
        int animFrame = frame;
        if (mode == 3) {
            // Same integer percent as updateHealthLevel, e.g. 70 of 100 selects the 60..80 band.
            int hp = getHealth() * 100 / getMaxHealth();
            if (hp > 80) {
                animFrame = 0; kind = 0;
                timer = 20 + RandomUtil.nextInt(10);
            } else if (hp > 60 && hp <= 80) {
                animFrame = 0; kind = 0;
                timer = (patternStep == 2) ? 30 + RandomUtil.nextInt(10) : 10;
                // Steps cycle 0,1,2 so every third attack in this band gets the long 30..39 delay.
                patternStep = (++patternStep > 2) ? 0 : patternStep;
            } else if (hp > 40 && hp <= 60) {
                switch (patternStep) {
                    case 0: animFrame = 0; kind = 0; timer = 10; break;
                    case 1: animFrame = 1; kind = 3; timer = 10; break;
                    case 2: animFrame = 0; kind = 0; timer = 20 + RandomUtil.nextInt(10); break;
                }
                patternStep = (++patternStep > 2) ? 0 : patternStep;
            } else {
                switch (patternStep) {
                    case 0: case 1: animFrame = 0; kind = 0; timer = 5; break;
                    case 2:    animFrame = 1; kind = 3; timer = 5; break;
                    case 3:    animFrame = 1; kind = 3; timer = 10 + RandomUtil.nextInt(10); break;
                }
                // The lowest band cycles four steps, 0..3, matching the four cases above.
                patternStep = (++patternStep > 3) ? 0 : patternStep;
            }
        }
        switch (state) {
            case 2: setFrame(walkFrames[animFrame]); return;
            case 3: setFrame(((byte[]) null)[animFrame]); break;
        }
    }

    public final void moveTo(int targetX, int targetY, int speed, byte page) {
        // Speed index is read before stepping; a change means the node must be reinserted so the
        // level's ordering stays consistent.
        int prevIdx = getSpeedIndex();
        step(targetX, targetY, speed, page);
        if (prevIdx != getSpeedIndex()) {
            Level task = GameManager.getInstance().getTask();
            task.reinsertNode(this);
        }
        updateAnimation();
    }

    public final void die(boolean playDeathAnim) {
        super.die(playDeathAnim);
        // The pool lookup reuses frameLimit/frameIndex set in setMode, e.g. mode 0 asks for node
        // (5, 3).
        byte poolKey = frameLimit;
        byte poolIdx = frameIndex;
        Actor pooled;
        Level task;
        if ((pooled = (task = GameManager.getInstance().getTask()).findNode(poolKey, poolIdx)) != null) {
            pooled.moveTo(x, y, frame, moveFlags);
            ((HomingMissile) pooled).setMode((byte) 1);
        }
    }

    public final void respawn() {
        if (animator != null && state != 4) {
            animator.cancel();
        }
        setState(4);
        moveMode = 1;
        // Respawn moves in fixed-velocity mode: random horizontal drift and a steady downward
        // speed of 6.
        velocityX = (byte) RandomUtil.nextOffset(6);
        velocityY = 6;
        // Index falls back to 0 for frame 4 or more, keeping it inside the four-entry delays
        // table.
        targetY = delays[(frame >= 4) ? 0 : frame];
        setMoveFlags((byte) 32);
    }

    private void stepMovement() {
        // The timer counts up on every movement step, while state 2 counts it down before
        // attacking.
        timer++;
        switch (moveMode) {
            case 0:
                if ((moveFlags & 4) != 0) {
                    // Mode 0 moves by the table speed along each flagged axis; horizontal and
                    // vertical flags can combine for diagonal motion.
                    x -= speeds[getSpeedIndex()];
                } else if ((moveFlags & 8) != 0) {
                    x += speeds[getSpeedIndex()];
                }
                if ((moveFlags & 16) != 0) { y -= speeds[getSpeedIndex()]; return; }
                else if ((moveFlags & 32) != 0) y += speeds[getSpeedIndex()];
                return;
            case 1:
                x += velocityX;
                y += velocityY;
                return;
        }
    }

    public final void think() {
        if (healthLevel != -1) {
            // Burst particles spawn on one frame in three, and only after a health level has been
            // set.
            if (GameManager.getFrameCount() % 3 == 1) {
                Actor burstPart;
                Level task;
                if ((burstPart = (task = GameManager.getInstance().getTask()).findNode(6, healthLevel)) != null) {
                    burstPart.moveTo(x, y, frame, moveFlags);
                }
            }
        }
        // Shots fire once per animation cycle, when the low ten bits of animData reach the frame
        // key.
        if (isAlive() && ((short) (animData & 1023)) == frameKey()) {
            GameScreen2 screen;
            Level task;
            if (mode == 3) {
                screen = GameManager.getInstance().getPlayer();
                task   = GameManager.getInstance().getTask();
                int spread = RandomUtil.nextOffset(120);

                int[] aimOffsets;
                if (kind == 0) {
                    spawnTable = new byte[]{(byte) 0x3a};
                    aimOffsets = new int[]{-63, -36, -7, 21, 48};
                } else {
                    spawnTable = new byte[]{(byte) 0x14};
                    aimOffsets = new int[]{-93, -43, -6};
                }

                boolean facingLeft = (moveFlags & 4) != 0;
                // Each aim offset is mirrored when moving left so the spread follows the facing
                // side.
                for (int i = 0; i < aimOffsets.length; i++) {
                    Actor cannonShot;
                    if ((cannonShot = task.findNode(2, kind)) != null) {
                        cannonShot.moveTo(facingLeft ? x - aimOffsets[i] : x + aimOffsets[i], y + getOffsetY(), 8, (byte) 32);
                        cannonShot.setPosition((facingLeft ? x - aimOffsets[i] : x + aimOffsets[i]) + spread, screen.getPlayerY() - 16);
                    }
                }
            } else {
                screen = GameManager.getInstance().getPlayer();
                int startX;
                // spawnMode picks the landing X: directly at the player, near the player within a
                // random offset, or anywhere in 0..239.
                if (spawnMode == 0)      startX = screen.getPlayerX();
                else if (spawnMode == 1) startX = screen.getPlayerX() + RandomUtil.nextOffset(24);
                else                     startX = RandomUtil.nextInt(240);

                task = GameManager.getInstance().getTask();
                for (int i = 0; i < 2; i++) {
                    Actor cannonShot;
                    if ((cannonShot = task.findNode(2, kind)) != null) {
                        cannonShot.moveTo(x + getOffsetX() + i * 10, y + getOffsetY(), 8, (byte) 32);
                        cannonShot.setPosition(startX + i * 10, screen.getPlayerY() - 16);
                    }
                }
            }
        }

        switch (state) {
            case 2:
                if (mode == 3) {
                    if (targetY == y) {
                        int dir = RandomUtil.nextInt(4);
                        int dist = RandomUtil.nextOffset(20);
                        switch (dir) {
                            case 16: targetY = (short)(originY - dist); break;
                            case 32: targetY = (short)(originY + dist); break;
                        }
                    } else if (targetY > y) y++;
                    else if (targetY < y) y--;

                    if (targetX == x) {
                        int dir = RandomUtil.nextInt(4);
                        int dist = RandomUtil.nextOffset(150);
                        switch (dir) {
                            case 4: targetX = (short)(originX - dist); break;
                            case 8: targetX = (short)(originX + dist); break;
                        }
                    } else if (targetX > x) x++;
                    else if (targetX < x) x--;

                    if (isAlive()) {
                        if (collider.overlaps(hitbox, animData)) {
                            active = false;
                            setFrame(idleFrames[0]);
                        }
                    } else if (timer-- == 0) {
                        performAttack();
                    }
                }
                return;
            case 3: stepMovement(); return;
            case 4:
                // Hurt state keeps moving until the animation ends, then dies and shakes the
                // screen, harder for mode 3.
                if (isFinished()) {
                    die(true);
                    ScreenShake.startShake(mode == 3);
                } else stepMovement();
                return;
            case 7:
                if (mode != 0) {
                    Actor ring;
                    if ((ring = GameManager.getInstance().getTask().findNode(5, 4)) != null) {
                        int[] zone;
                        if ((zone = getSpawnOffsets()) != null) {
                            // Zone entries are read as x0, y0, x1, y1; the spawn point falls
                            // inside that rectangle.
                            ring.moveTo(zone[0] + RandomUtil.nextInt(zone[2] - zone[0]),
                                        zone[1] + RandomUtil.nextInt(zone[3] - zone[1]),
                                        frame, moveFlags);
                        }
                    }
                }
                if (collider.overlaps(hitbox, animData)) {
                    Level task = GameManager.getInstance().getTask();
                    if (task != null) {
                        // Six popups are spread around x with a random offset; each needs a free
                        // pool node, so fewer may appear.
                        for (int i = 0; i < 6; i++) {
                            Actor popup;
                            if ((popup = task.findNode(5, 6)) != null) {
                                popup.moveTo(x, y, frame, moveFlags);
                                popup.setPosition(x + RandomUtil.nextOffset(113), y);
                            }
                        }
                    }
                    fadeOut();
                }
                return;
            case 8:
                if (collider.overlaps(hitbox, animData)) startDeath();
                return;
            case 9: startDeath(); return;
        }
    }
}
