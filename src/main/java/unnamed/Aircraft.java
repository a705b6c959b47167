/*
 * An enemy actor whose sub-type picks its frame tables, speeds and pool keys, and whose numbered
 * states drive movement, firing and the effects it spawns from the level's node pool. setSubType
 * must run before setState, activate or die, since they index the tables it fills. tick runs once
 * per frame: it emits parts while healthLevel is set, fires shots when the animation reaches the
 * frame key, then applies the current state's behaviour. setState posts the old and new state to
 * the current Level, and defeat starts the falling state 4 that tick later turns into die.
 */
package unnamed;

public final class Aircraft extends Actor {

    /**
     * Read by defeat, which writes the entry for the current level into targetY; levels 4 and
     * above use the first entry.
     */
    private static final short[] delays = new short[]{0x80, 0x96, 0xB4, 0xD8};

    /**
     * The frame tables are filled by setSubType and indexed by level in setState, or by animFrame
     * in activate.
     */
    private byte[] idleFrames;
    private byte[] walkFrames;
    private byte[] attackFrames;
    private byte[] moveAttackFrames;
    private byte[] hurtFrames;
    private byte[] deathFrames;
    private byte[] spawnFrames;
    /**
     * Indexed by getLayer() in moveTowards and stepMovement; modes 0 and 1 give five entries,
     * modes 2 and 3 give one.
     */
    private byte[] speeds;
    /**
     * Together with frameIndex, this is the key pair that die passes to findNode.
     */
    private byte frameLimit;
    private byte frameIndex;

    /**
     * Counted up by stepMovement; for sub-type 3 it is counted down in state 2 of tick until
     * activate sets it again.
     */
    private int timer;
    /**
     * -1 stops tick from emitting parts; updateStage sets 0 to 2, and setState(0) resets it.
     */
    private int healthLevel = -1;
    /**
     * Step of the sub-type 3 attack pattern; it advances on each activate and wraps at 2 or at 3,
     * depending on the health band.
     */
    private int patternStep = 0;

    private short originX, originY;

    private byte velocityX, velocityY;
    /**
     * 0 steps by speeds along the direction bits; 1 adds velocityX/velocityY each step.
     */
    private byte moveMode;

    public Aircraft() {
        type = 4;
        state = 0;
    }

    // Sets up the frame, speed and pool tables for the given mode
    public final void setSubType(byte enemyMode) {
        // The literal arrays are shared between fields, so in modes 0 and 1 walkFrames and
        // moveAttackFrames are the same object. A sub-type outside 0..3 changes nothing but
        // subType. Fields a mode does not assign (walkFrames and hurtFrames in mode 2, hurtFrames
        // in mode 3) keep what they held, which is null on a fresh object.
        this.subType = enemyMode;
        byte[] baseFrames = {0, 1, 2};
        byte[] moveFrame  = {3, 4, 5};
        byte[] altFrames  = {6, 7, 8};
        byte[] speedTable = {8, 10, 12, 14, 16};
        switch (subType) {
            case 0:
                idleFrames   = baseFrames;
                walkFrames   = moveFrame;
                attackFrames = altFrames;
                // An attack in state 3 plays the same attack frames as one in state 2.
                moveAttackFrames = moveFrame;
                hurtFrames   = new byte[]{9, 10, 11};
                deathFrames  = new byte[]{12, 13, 14};
                spawnFrames  = new byte[]{15, 16, 17};
                speeds = speedTable;
                frameLimit = 5;
                frameIndex = 3;
                return;

            case 1:
                idleFrames   = baseFrames;
                walkFrames   = moveFrame;
                attackFrames = altFrames;
                moveAttackFrames = moveFrame;
                hurtFrames   = new byte[]{9, 10, 11};
                deathFrames  = new byte[]{12, 13, 14};
                spawnFrames  = new byte[]{15, 16, 17};
                speeds = speedTable;
                frameLimit = 5;
                frameIndex = 4;
                return;

            case 2:
                idleFrames   = new byte[]{0};
                moveAttackFrames = attackFrames = new byte[]{0};
                deathFrames  = new byte[]{1};
                spawnFrames  = new byte[]{2};
                speeds = new byte[]{4};
                frameLimit = 5;
                frameIndex = 4;
                return;

            case 3:
                moveAttackFrames = walkFrames = new byte[]{1, 2};
                deathFrames  = new byte[]{3};
                spawnFrames  = new byte[]{4};
                idleFrames = attackFrames = new byte[]{0};
                // Mode 3 replaces frameOrder, which is otherwise left as it was.
                frameOrder = new short[]{1};
                speeds = new byte[]{4};
                frameLimit = 5;
                frameIndex = 4;
                return;
        }
    }

    public final void setState(int newState) {
        // Re-entering the current state replays no animation, posts no events and does not move
        // the wander anchor.
        if (state == newState) return;
        // Levels above 2 fall back to 0, so the three-entry frame tables are indexed within 0..2.
        // (Level 3 would exceed them.)
        int frameIdx = (level > 2) ? 0 : level;
        // Other states get no new animation but are still stored and posted; state 0 also clears
        // the health parts and returns to direction-bit movement.
        switch (newState) {
            case 0:
                healthLevel = -1;
                moveMode = 0;
                break;
            case 3:
                playAnimation(attackFrames[frameIdx]);
                break;
            case 4:
                playAnimation(hurtFrames[frameIdx]);
                break;
            case 7:
                playAnimation(deathFrames[frameIdx]);
                break;
            case 2:
                playAnimation(idleFrames[frameIdx]);
                // Entering state 2 anchors the wander area at the current position; the tick loop
                // picks new targets around originX/originY.
                originX = targetX = (short) x;
                originY = targetY = (short) y;
                timer = 10;
                break;
            case 8:
                playAnimation(spawnFrames[frameIdx]);
                break;
        }
        // The old state is captured before the overwrite, so event 3 carries the previous state
        // and event 2 the new one.
        byte prevAnim = state;
        state = (byte) newState;
        Level task = GameManager.getInstance().getTask();
        // Without a current task the state still changes, but no events are posted.
        if (task != null) {
            task.postEvent(3, this, new Long(prevAnim));
            task.postEvent(2, this, new Long(newState));
        }
    }

    /**
     * The axis with the larger distance moves at full speed and the other is scaled to match.
     * Example: speed 8, dx 40, dy -20 gives velocityX 8*40/40 = 8, velocityY -20*8/40 = -4 and
     * direction 8. Bits 4/8 mean decreasing/increasing x, and 16/32 mean decreasing/increasing y.
     */
    public final void moveTowards(int targetX, int targetY) {
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        // The target is stored even when no move starts, and moveMode stays unchanged. This early
        // return also keeps both divisors below non-zero.
        if (targetX == getX() && targetY == getY()) return;
        moveMode = 1;
        if (Math.abs(targetX - getX()) > Math.abs(targetY - getY())) {
            velocityX = (byte)(speeds[getLayer()] * (targetX - getX()) / Math.abs(targetX - getX()));
            velocityY = (byte)((targetY - getY()) * Math.abs(velocityX) / Math.abs(targetX - getX()));
            direction = (targetX < getX()) ? (byte) 4 : (byte) 8;
        } else {
            velocityY = (byte)(speeds[getLayer()] * (targetY - getY()) / Math.abs(targetY - getY()));
            velocityX = (byte)((targetX - getX()) * Math.abs(velocityY) / Math.abs(targetY - getY()));
            direction = (targetY < getY()) ? (byte) 16 : (byte) 32;
        }
    }

    public final void updateStage() {
        // Integer percent, e.g. 30 of 100 gives 30, which selects level 1. Above 75, or at 0 and
        // below, healthLevel is left as it was.
        int hpPercent = getHp() * 100 / getMaxHp();
        if      (hpPercent > 50 && hpPercent <= 75) healthLevel = 0;
        else if (hpPercent > 25 && hpPercent <= 50) healthLevel = 1;
        else if (hpPercent > 0  && hpPercent <= 25) healthLevel = 2;
    }

    public final void deactivate() {
        active = false;
    }

    // In mode 3 the attack pattern follows the remaining health
    public final void activate() {
        // animFrame defaults to level. For sub-type 3 the health band sets animFrame, target (the
        // findNode index tick uses for shots) and timer (the idle wait counted down in state 2).
        active = true;
        int animFrame = level;
        if (subType == 3) {
            // Same integer percent as updateStage, e.g. 70 of 100 selects the 60..80 band.
            int hp = getHp() * 100 / getMaxHp();
            if (hp > 80) {
                animFrame = 0; target = 0;
                timer = 20 + RandomUtil.nextInt(10);
            } else if (hp > 60 && hp <= 80) {
                animFrame = 0; target = 0;
                timer = (patternStep == 2) ? 30 + RandomUtil.nextInt(10) : 10;
                // In this band only step 2 picks a long wait, so the cycle is 10, 10, then 30 plus
                // a random amount.
                patternStep = (++patternStep > 2) ? 0 : patternStep;
            } else if (hp > 40 && hp <= 60) {
                // Steps 0, 1, 2 fire with targets 0, 3, 0. If patternStep is 3 on arrival from the
                // lowest band, no case matches, target and timer keep their values, and the step
                // wraps to 0.
                switch (patternStep) {
                    case 0: animFrame = 0; target = 0; timer = 10; break;
                    case 1: animFrame = 1; target = 3; timer = 10; break;
                    case 2: animFrame = 0; target = 0; timer = 20 + RandomUtil.nextInt(10); break;
                }
                patternStep = (++patternStep > 2) ? 0 : patternStep;
            } else {
                switch (patternStep) {
                    case 0: case 1: animFrame = 0; target = 0; timer = 5; break;
                    case 2:    animFrame = 1; target = 3; timer = 5; break;
                    case 3:    animFrame = 1; target = 3; timer = 10 + RandomUtil.nextInt(10); break;
                }
                patternStep = (++patternStep > 3) ? 0 : patternStep;
            }
        }
        // In other states activate only sets the active flag.
        switch (state) {
            case 2: playAnimation(walkFrames[animFrame]); return;
            case 3: playAnimation(moveAttackFrames[animFrame]); break;
        }
    }

    public final void showAt(int x, int y, int z, byte direction) {
        // The layer is read before stepping; a change means the node must be reinserted so the
        // level's ordering stays consistent.
        int prevIdx = getLayer();
        place(x, y, z, direction);
        if (prevIdx != getLayer()) {
            Level task = GameManager.getInstance().getTask();
            task.reinsertNode(this);
        }
        advance();
    }

    /**
     * After the base death, an explosion node keyed by frameLimit/frameIndex is placed here, using
     * level as z, and switched to mode 1.
     */
    public final void die(boolean playDeathAnim) {
        super.die(playDeathAnim);
        // The pool lookup reuses frameLimit/frameIndex set in setSubType, e.g. mode 0 asks for node
        // (5, 3).
        byte poolKey = frameLimit;
        byte poolIdx = frameIndex;
        Actor pooled;
        Level task;
        if ((pooled = (task = GameManager.getInstance().getTask()).findNode(poolKey, poolIdx)) != null) {
            pooled.showAt(x, y, level, direction);
            ((Explosion) pooled).setMode((byte) 1);
        }
    }

    public final void defeat() {
        // Pending actions are cancelled only when the actor is not already in state 4.
        if (actions != null && state != 4) {
            actions.cancel();
        }
        // setState(4) plays the hurt frame; velocity mode then drifts sideways by a random amount
        // and down by 6 per step until tick sees isFinished.
        setState(4);
        moveMode = 1;
        velocityX = (byte) RandomUtil.nextRemainder(6);
        velocityY = 6;
        targetY = delays[(level >= 4) ? 0 : level];
        setDirection((byte) 32);
    }

    /**
     * Counts timer up on every step, in either mode.
     */
    private void stepMovement() {
        timer++;
        switch (moveMode) {
            case 0:
                // Bit 4 takes priority over bit 8, and bit 16 over bit 32, so opposite bits never
                // cancel each other out.
                if ((direction & 4) != 0) {
                    x -= speeds[getLayer()];
                } else if ((direction & 8) != 0) {
                    x += speeds[getLayer()];
                }
                if ((direction & 16) != 0) { y -= speeds[getLayer()]; return; }
                else if ((direction & 32) != 0) y += speeds[getLayer()];
                return;
            case 1:
                x += velocityX;
                y += velocityY;
                return;
        }
    }

    public final void tick() {
        if (healthLevel != -1) {
            // Every third frame, the node picked by healthLevel (0 to 2) from group 6 is shown at
            // this position.
            if (GameManager.getFrameCount() % 3 == 1) {
                Actor burstPart;
                Level task;
                if ((burstPart = (task = GameManager.getInstance().getTask()).findNode(6, healthLevel)) != null) {
                    burstPart.showAt(x, y, level, direction);
                }
            }
        }
        // Shots fire once per animation cycle, when the low ten bits of frame reach the frame
        // key.
        if (isActive() && ((short) (frame & 1023)) == getFrameId()) {
            Player player;
            Level task;
            // Sub-type 3 fires a fan: five shots for target 0, three for any other. Each shot
            // starts at an offset from x that is mirrored when bit 4 is set, and is aimed at the
            // same x plus one shared random spread, at 16 above the player.
            if (subType == 3) {
                player = GameManager.getInstance().getPlayer();
                task   = GameManager.getInstance().getTask();
                int spread = RandomUtil.nextRemainder(120);

                int[] aimOffsets;
                if (target == 0) {
                    bobOffsets = new byte[]{(byte) 0x3a};
                    aimOffsets = new int[]{-63, -36, -7, 21, 48};
                } else {
                    bobOffsets = new byte[]{(byte) 0x14};
                    aimOffsets = new int[]{-93, -43, -6};
                }

                boolean facingLeft = (direction & 4) != 0;
                for (int i = 0; i < aimOffsets.length; i++) {
                    Actor cannonShot;
                    if ((cannonShot = task.findNode(2, target)) != null) {
                        cannonShot.showAt(facingLeft ? x - aimOffsets[i] : x + aimOffsets[i], y + getOffsetY(), 8, (byte) 32);
                        cannonShot.launch((facingLeft ? x - aimOffsets[i] : x + aimOffsets[i]) + spread, player.getY() - 16);
                    }
                }
            } else {
                // Other sub-types fire two shots 10 apart. spawnMode 0 aims at the player's x, 1
                // adds a random offset to it, and any other value picks a random x.
                player = GameManager.getInstance().getPlayer();
                int startX;
                if (spawnMode == 0)      startX = player.getX();
                else if (spawnMode == 1) startX = player.getX() + RandomUtil.nextRemainder(24);
                else                     startX = RandomUtil.nextInt(240);

                task = GameManager.getInstance().getTask();
                for (int i = 0; i < 2; i++) {
                    Actor cannonShot;
                    if ((cannonShot = task.findNode(2, target)) != null) {
                        cannonShot.showAt(x + getOffsetX() + i * 10, y + getOffsetY(), 8, (byte) 32);
                        cannonShot.launch(startX + i * 10, player.getY() - 16);
                    }
                }
            }
        }

        switch (state) {
            case 2:
                if (subType == 3) {
                    // Each axis moves one unit per tick toward its target. On arrival, a new
                    // target is chosen on a random side of the anchor set by setState(2): within
                    // 20 vertically, within 150 horizontally.
                    if (targetY == y) {
                        int dir = (RandomUtil.nextInt(2) + 1) << 4; // 16 or 32
                        int dist = RandomUtil.nextRemainder(20);
                        switch (dir) {
                            case 16: targetY = (short)(originY - dist); break;
                            case 32: targetY = (short)(originY + dist); break;
                        }
                    } else if (targetY > y) y++;
                    else if (targetY < y) y--;

                    if (targetX == x) {
                        int dir = (RandomUtil.nextInt(2) + 1) << 2; // 4 or 8
                        int dist = RandomUtil.nextRemainder(150);
                        switch (dir) {
                            case 4: targetX = (short)(originX - dist); break;
                            case 8: targetX = (short)(originX + dist); break;
                        }
                    } else if (targetX > x) x++;
                    else if (targetX < x) x--;

                    // While active, the attack animation runs to its last frame and then drops
                    // back to idle. While inactive, timer is checked before it is decremented, so
                    // a timer of 10 calls activate on the eleventh tick.
                    if (isActive()) {
                        if (animation.isLastFrame(sequence, frame)) {
                            active = false;
                            playAnimation(idleFrames[0]);
                        }
                    } else if (timer-- == 0) {
                        activate();
                    }
                }
                return;
            case 3: stepMovement(); return;
            case 4:
                // Movement continues until the base class reports finished; then die runs and a
                // shake starts, told whether this is sub-type 3.
                if (isFinished()) {
                    die(true);
                    ScreenShake.startShake(subType == 3);
                } else stepMovement();
                return;
            case 7:
                // For every sub-type except 0, each tick places a group 5, index 4 node at a
                // random point inside the bounds, read as x range [0]..[2] and y range [1]..[3].
                if (subType != 0) {
                    Actor ring;
                    if ((ring = GameManager.getInstance().getTask().findNode(5, 4)) != null) {
                        int[] zone;
                        if ((zone = getBounds()) != null) {
                            ring.showAt(zone[0] + RandomUtil.nextInt(zone[2] - zone[0]),
                                        zone[1] + RandomUtil.nextInt(zone[3] - zone[1]),
                                        level, direction);
                        }
                    }
                }
                // When the death animation ends, six group 5, index 6 nodes are launched from here
                // toward random x offsets before finish.
                if (animation.isLastFrame(sequence, frame)) {
                    Level task = GameManager.getInstance().getTask();
                    if (task != null) {
                        for (int i = 0; i < 6; i++) {
                            Actor popup;
                            if ((popup = task.findNode(5, 6)) != null) {
                                popup.showAt(x, y, level, direction);
                                popup.launch(x + RandomUtil.nextRemainder(113), y);
                            }
                        }
                    }
                    finish();
                }
                return;
            case 8:
                // State 8 removes the actor once its spawn animation has played through; state 9
                // removes it at once.
                if (animation.isLastFrame(sequence, frame)) destroy();
                return;
            case 9: destroy(); return;
        }
    }
}
