/*
 * Drives one game actor whose frame tables, step sizes and spawn behaviour are chosen by
 * setSubType, which must run before any state is entered. setState plays the tile for the new
 * state at the current level and reports the old and new state to the current task as events 3 and
 * 2. updatePosition has three movement modes: stepping along direction bits, a straight line set
 * up by moveTowards, and a parabolic arc set up by launch. tick runs once per frame. Kind 14
 * cycles on a countdown through activate, a spawn and a random wander, while the other kinds
 * mostly wait for an animation's last frame to finish, destroy, advance or spawn another node.
 */
package unnamed;

public final class Soldier extends Actor {
    /**
     * Each frame table is indexed by level, or by frameIndex in activate. A table left null for a
     * kind means the matching state cannot be entered by that kind.
     */
    private byte[] idleFrames;
    private byte[] walkFrames;
    private byte[] jumpFrames;
    private byte[] hitFrames;
    private byte[] dieFrames;
    private byte[] attackFrames;
    private byte[] runFrames;
    private byte[] climbFrames;
    private byte[] fallFrames;
    private byte[] shootFrames;
    private byte[] swimFrames;
    private byte[] stopFrames;
    private byte[] turnFrames;
    private byte[] moveAttackFrames;
    /**
     * Step size per layer, indexed by getLayer in moveTowards and updatePosition.
     */
    private byte[] stepTable;
    /**
     * In moveMode 1 these are the per-tick x and y deltas. In moveMode 2, velX is the per-tick x
     * delta and velY the starting upward speed of the arc.
     */
    private byte velX;
    private byte velY;
    /**
     * Selects how updatePosition moves: 0 follows direction bits, 1 uses fixed velocities and 2
     * follows the launch arc.
     */
    private byte moveMode;
    /**
     * The y the launch arc is measured from.
     */
    private int startY;
    /**
     * Shared: kind 14 uses it as the countdown between activations, and moveMode 2 uses it as the
     * tick count along the arc.
     */
    private int timer;
    /**
     * The highest arc value reached so far. Once the arc drops below it, the actor is marked
     * landed.
     */
    private int maxHeight;
    private boolean landed;
    /**
     * Set by adjustLevel and applied when state 10 is entered.
     */
    private int targetLevel;
    /**
     * The step within kind 14's current health-band cycle.
     */
    private int phase = 0;

    public Soldier() {
        type = 0;
        state = 0;
    }

    public final void setSubType(byte kind) {
        subType = kind;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                idleFrames = new byte[]{0, 1, 2, 3};
                walkFrames = new byte[]{4, 5, 6, 7};
                // An attack while moving (state 3) plays the same attack tiles as one in state 2.
                moveAttackFrames = walkFrames;
                jumpFrames = new byte[]{8, 9, 10, 11};
                runFrames = new byte[]{12, 13, 14, 15};
                climbFrames = new byte[]{16, 17, 18, 19};
                swimFrames = new byte[]{20, 21, 22, 23};
                // Entries come in pairs per level: index level*2 when the target level is not
                // higher, level*2+1 when it is. For example, level 1 rising plays index 3 (tile
                // 26) and level 1 falling plays index 2 (tile 25).
                hitFrames = new byte[]{-1, 24, 25, 26, 27, 28, 29, -1};
                dieFrames = new byte[]{30, 31, 32, 33};
                fallFrames = new byte[]{34, 35, 36, 37};
                shootFrames = new byte[]{38, 39, 40, 41};
                moveMode = 0;
                byte[] steps11a = new byte[]{3, 4, 5, 6, 7};
                stepTable = steps11a;
                break;
            // Kind 3 is the only kind given attackFrames, so state 6 plays an animation only for
            // it.
            case 3:
                idleFrames = new byte[]{0, 1, 2, 3};
                walkFrames = new byte[]{4, 5, 6, 7};
                moveAttackFrames = walkFrames;
                jumpFrames = new byte[]{8, 9, 10, 11};
                attackFrames = new byte[]{12, 13, 14, 15};
                runFrames = new byte[]{20, 21, 22, 23};
                // launch enters state 11, so kind 3's arc reuses its run tiles.
                swimFrames = runFrames;
                climbFrames = new byte[]{0, 1, 2, 3};
                dieFrames = new byte[]{24, 25, 26, 27};
                fallFrames = new byte[]{28, 29, 30, 31};
                shootFrames = new byte[]{32, 33, 34, 35};
                byte[] steps4 = new byte[]{3, 4, 5, 6, 7};
                stepTable = steps4;
                break;
            // stopFrames and turnFrames are set only for kind 4. Its tables hold one tile each, so
            // index 0 is their only entry.
            case 4:
                byte[] pose = new byte[]{0};
                stopFrames = pose;
                idleFrames = pose;
                fallFrames = pose;
                turnFrames = new byte[]{1};
                runFrames = new byte[]{2};
                climbFrames = new byte[]{3};
                swimFrames = climbFrames;
                shootFrames = new byte[]{4};
                byte[] steps5 = new byte[]{3, 4, 5, 6, 7};
                stepTable = steps5;
                break;
            // Kind 7 uses five-entry tables, and its hitFrames pairs run up to index 9.
            case 7:
                idleFrames = new byte[]{0, 1, 2, 3, 4};
                walkFrames = idleFrames;
                jumpFrames = new byte[]{5, 6, 7, 8, 9};
                // Its attacks show the state's own tiles, as walkFrames shares idleFrames.
                moveAttackFrames = jumpFrames;
                runFrames = new byte[]{10, 11, 12, 13, 14};
                climbFrames = new byte[]{15, 16, 17, 18, 19};
                swimFrames = climbFrames;
                hitFrames = new byte[]{-1, 20, 21, 22, 23, 24, 25, 26, 27, -1};
                dieFrames = new byte[]{28, 29, 30, 31, 32};
                fallFrames = new byte[]{33, 34, 35, 36, 37};
                shootFrames = new byte[]{38, 39, 40, 41, 42};
                byte[] steps7 = new byte[]{3, 4, 5, 6, 7};
                stepTable = steps7;
                frameOrder = new short[]{0, 0, 0, 0, 0};
                break;
            // Only states 1 and 2 have tables here, and with swimFrames null a launch makes these
            // kinds die.
            case 11:
            case 12:
            case 13:
                fallFrames = new byte[]{0};
                idleFrames = new byte[]{0};
                break;
            case 14:
                byte[] keyPose = new byte[]{0};
                fallFrames = keyPose;
                idleFrames = keyPose;
                byte[] toss = new byte[]{1};
                jumpFrames = toss;
                // activate gives frameIndex values 0 to 2, matching the three entries shared by
                // walkFrames and moveAttackFrames.
                byte[] glide = new byte[]{2, 3, 4};
                walkFrames = glide;
                moveAttackFrames = glide;
                byte[] grab = new byte[]{5};
                runFrames = grab;
                byte[] seal = new byte[]{6};
                climbFrames = seal;
                // First wait, in ticks, before tick calls advance and activate while the
                // actor is hidden.
                timer = 20;
                short[] burst = new short[]{1};
                frameOrder = burst;
                // moveTowards and updatePosition index stepTable by getLayer, so with one
                // entry only index 0 is in range.
                byte[] steps = new byte[]{16};
                stepTable = steps;
                stepTable = steps;
                break;
        }
    }

    public final void setState(int state) {
        // Re-entering the current state does nothing, so the animation does not restart and no
        // events are posted.
        if (this.state == state) {
            return;
        }
        // Caps the table index at 4.
        int level = this.level > 4 ? 4 : this.level;
        switch (state) {
            // State 0 plays no tile; it only resets the movement mode to stepping.
            case 0:
                moveMode = 0;
                break;
            case 1:
                playAnimation(fallFrames[level]);
                break;
            case 2:
                playAnimation(idleFrames[level]);
                break;
            case 3:
                playAnimation(jumpFrames[level]);
                break;
            case 4:
                playAnimation(stopFrames[level]);
                break;
            case 5:
                playAnimation(dieFrames[level]);
                break;
            case 6:
                // Kinds without attack tiles pass the turn to their action list and return before
                // the state changes, so no events are posted.
                if (attackFrames == null || attackFrames.length == 0) {
                    if (actions != null) {
                        actions.advance(false);
                    }
                    return;
                }
                playAnimation(attackFrames[level]);
                break;
            case 7:
                playAnimation(runFrames[level]);
                break;
            case 8:
                playAnimation(climbFrames[level]);
                break;
            case 9:
                playAnimation(shootFrames[level]);
                break;
            case 10:
                // targetLevel is compared with the capped level to choose the rising or falling
                // tile, then becomes the new level.
                if (targetLevel > level) {
                    playAnimation(hitFrames[(level << 1) + 1]);
                } else {
                    playAnimation(hitFrames[level << 1]);
                }
                setLevel((byte) targetLevel);
                break;
            case 11:
                playAnimation(swimFrames[level]);
                break;
        }
        // Event 3 carries the old state and event 2 the new one, and both are sent only when a
        // task exists.
        byte oldState = this.state;
        this.state = (byte) state;
        Level task;
        if ((task = GameManager.getInstance().getTask()) != null) {
            task.postEvent(3, this, new Long(oldState));
            task.postEvent(2, this, new Long(state));
        }
    }

    /**
     * Clears the active flag and restores the base tile for states 2 to 4. Other states keep
     * their tile.
     */
    public final void deactivate() {
        active = false;
        switch (state) {
            case 2:
                playAnimation(idleFrames[level]);
                return;
            case 3:
                playAnimation(jumpFrames[level]);
                return;
            case 4:
                playAnimation(stopFrames[level]);
                break;
        }
    }

    // For kind 14 the next spawnMode, target and wait time depend on the remaining health percentage.
    public final void activate() {
        active = true;
        // For kinds other than 14, the current level selects the tile.
        int frameIndex = level;
        if (subType == 14) {
            // Integer percentage: for example, hp 45 of 60 gives 75, which falls in the 60-80
            // band.
            int hpPct = (getHp() * 100) / getMaxHp();
            // Above 80, a short wait of 5 alternates with a random wait based at 20, always with
            // spawnMode 1 and target 1.
            if (hpPct > 80) {
                spawnMode = 1;
                frameIndex = 1;
                target = 1;
                if (phase == 0) {
                    timer = 5;
                    phase++;
                } else {
                    timer = RandomUtil.nextInt(10) + 20;
                    phase = 0;
                }
            } else if (60 < hpPct && hpPct <= 80) {
                if (phase == 0) {
                    spawnMode = 0;
                    frameIndex = 0;
                    target = 0;
                    timer = 2;
                    phase++;
                } else {
                    spawnMode = 1;
                    frameIndex = 1;
                    target = 1;
                    timer = RandomUtil.nextInt(10) + 20;
                    phase = 0;
                }
            } else if (40 < hpPct && hpPct <= 60) {
                spawnMode = 1;
                switch (phase) {
                    case 0:
                        frameIndex = 1;
                        target = 1;
                        timer = 5;
                        break;
                    case 1:
                        frameIndex = 2;
                        target = 6;
                        timer = 2;
                        break;
                    case 2:
                        frameIndex = 2;
                        target = 6;
                        timer = RandomUtil.nextInt(10) + 20;
                        break;
                }
                phase++;
                phase = phase > 2 ? 0 : phase;
            } else {
                spawnMode = 1;
                switch (phase) {
                    case 0:
                        frameIndex = 2;
                        target = 6;
                        timer = 2;
                        break;
                    case 1:
                        frameIndex = 1;
                        target = 1;
                        timer = 2;
                        break;
                    case 2:
                        frameIndex = 2;
                        target = 6;
                        timer = 2;
                        break;
                    case 3:
                        frameIndex = 1;
                        target = 1;
                        timer = RandomUtil.nextInt(10) + 10;
                        break;
                }
                phase++;
                phase = phase > 3 ? 0 : phase;
            }
        }
        // Plays the tile for the chosen frameIndex in the current state; other states keep their
        // tile.
        switch (state) {
            case 2:
                playAnimation(walkFrames[frameIndex]);
                return;
            case 3:
                playAnimation(moveAttackFrames[frameIndex]);
                return;
            case 4:
                playAnimation(turnFrames[frameIndex]);
                break;
        }
    }

    /**
     * Kind 7 hands its position to the node found by findNode(5, 2) and ends. Other kinds launch a
     * node from findNode(2, target) at 16 above the player. spawnMode 0 aims at the player's X,
     * spawnMode 1 adds nextRemainder(24) to it, and any other spawnMode uses nextInt(240).
     */
    private void spawnEffect() {
        Level task = GameManager.getInstance().getTask();
        if (subType == 7) {
            Actor tail;
            if ((tail = GameManager.getInstance().getTask().findNode(5, 2)) != null) {
                tail.showAt(x, y, level, direction);
                ((Explosion) tail).setMode((byte) 2);
            }
            finish();
            return;
        }
        Player player = GameManager.getInstance().getPlayer();
        int targetX;
        if (spawnMode == 0) {
            targetX = player.getX();
        } else if (spawnMode == 1) {
            targetX = player.getX() + RandomUtil.nextRemainder(24);
        } else {
            targetX = RandomUtil.nextInt(240);
        }
        Actor fx;
        if ((fx = task.findNode(2, target)) != null) {
            fx.showAt(x + getOffsetX(), y + getOffsetY(), 8, (byte) 32);
            fx.launch(targetX, player.getY() - 16);
        }
    }

    public final void showAt(int x, int y, int z, byte direction) {
        // The layer is remembered before place so that the task is asked to reinsert this node
        // only when the layer changed.
        int oldIndex = getLayer();
        place(x, y, z, direction);
        if (oldIndex != getLayer()) {
            Level task;
            (task = GameManager.getInstance().getTask()).reinsertNode(this);
        }
        setState(1);
    }

    public final void adjustLevel(int value) {
        // Because setState ignores repeats, a second call while already in state 10 stores the
        // value but does not apply it.
        targetLevel = value;
        setState(10);
    }

    /**
     * Copies position, target and motion into the node from findNode(0, 0), which is cast to
     * Soldier. effect must be non-null when a node is found. The action is cleared even if
     * no node is found.
     */
    private void spawnProjectile(byte sx, byte sy, boolean keep) {
        Actor slot;
        if ((slot = GameManager.getInstance().getTask().findNode(0, 0)) != null) {
            slot.showAt(x, y, level, direction);
            slot.targetX = targetX;
            slot.targetY = targetY;
            ((Soldier)slot).velX = velX;
            ((Soldier)slot).velY = velY;
            ((Soldier)slot).moveMode = moveMode;
            // The new node gets its own copy of the action list, advanced with keep.
            slot.setActions(actions.copy());
            slot.getActions().advance(keep);
        }
        destroy();
    }

    public final void launch(int destX, int destY) {
        if (swimFrames == null) {
            die(true);
            return;
        }
        // Arc example: velY 20 gives arc = 20t - t², which peaks at 100 when t is 10.
        moveMode = 2;
        targetX = (short) destX;
        // If the start already equals the target, tick's state 11 check would finish at once, so
        // the target is moved down by one.
        if (y == destY) {
            destY++;
        }
        targetY = (short) destY;
        startY = y;
        velY = 20;
        timer = 0;
        // Covers the horizontal distance in velY ticks. For example, x 100 to 160 gives 60 / 20 =
        // 3 per tick.
        velX = (byte) ((targetX - x) / velY);
        landed = false;
        maxHeight = 0;
        setState(11);
    }

    public final void moveTowards(int destX, int destY) {
        targetX = (short) destX;
        targetY = (short) destY;
        // The target is stored even when no move is needed, and in that case moveMode keeps its
        // old value.
        if (destX == getX() && destY == getY()) {
            return;
        }
        moveMode = 1;
        // The longer axis moves a full step in its sign and the other axis is scaled to match. For
        // example, from (100,100) to (160,130) with step 6 gives velX 6, velY 30*6/60 = 3 and
        // direction 8.
        if (Math.abs(destX - getX()) > Math.abs(destY - getY())) {
            velX = (byte) ((stepTable[getLayer()] * (destX - getX())) / Math.abs(destX - getX()));
            velY = (byte) (((destY - getY()) * Math.abs(velX)) / Math.abs(destX - getX()));
            direction = destX < getX() ? (byte) 4 : (byte) 8;
        } else {
            velY = (byte) ((stepTable[getLayer()] * (destY - getY())) / Math.abs(destY - getY()));
            velX = (byte) (((destX - getX()) * Math.abs(velY)) / Math.abs(destY - getY()));
            direction = destY < getY() ? (byte) 16 : (byte) 32;
        }
    }

    private void updatePosition() {
        int arc;
        switch (moveMode) {
            case 0:
                // Bits 4 and 8 move x by a full step left or right. Bits 16 and 32 move y by half
                // a step up or down, and bit 16 wins if both are set.
                if ((direction & 4) != 0) {
                    x -= stepTable[getLayer()];
                } else if ((direction & 8) != 0) {
                    x += stepTable[getLayer()];
                }
                if ((direction & 0x10) != 0) {
                    y -= stepTable[getLayer()] >> 1;
                    return;
                } else {
                    if ((direction & 0x20) != 0) {
                        y += stepTable[getLayer()] >> 1;
                        return;
                    }
                    return;
                }
            case 1:
                x += velX;
                y += velY;
                return;
            case 2:
                timer++;
                x += velX;
                // The height above startY. For example, t=1 gives 19 and t=10 gives 100, while
                // t=11 gives 99, which is below the maximum and so sets landed.
                arc = (velY * timer) - (timer * timer);
                y = startY - arc;
                // While rising, a y that equals the target is nudged past it, so tick does not
                // stop on the way up.
                if (arc >= maxHeight) {
                    maxHeight = arc;
                    y = y == targetY ? y + 1 : y;
                } else {
                    landed = true;
                }
                // After landing, y is held at targetY at most. This makes it reach targetY
                // exactly, which tick's state 11 check needs.
                if (landed) {
                    y = y < targetY ? y : targetY;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void tick() {
        if (subType == 14) {
            // The countdown and spawn cycle is paused in states 0, 7 and 8.
            if (state != 8 && state != 7 && state != 0) {
                if (isActive()) {
                    // A spawn fires when the current frame's low 10 bits match getFrameId.
                    if ((short)(frame & 0x3ff) == getFrameId()) {
                        spawnEffect();
                    }
                    // When the animation ends, kind 14 deactivates and starts wandering toward a
                    // random point in state 3.
                    if (animation.isLastFrame(sequence, frame)) {
                        deactivate();
                        moveTowards(60 + RandomUtil.nextInt(120), 160 + RandomUtil.nextInt(40));
                        setState(3);
                    }
                } else if (timer-- == 0) {
                    advance();
                    activate();
                }
            }
            switch (state) {
                case 3:
                    // Once isFinished reports true, the actor snaps to its target and picks a new
                    // random point.
                    updatePosition();
                    if (isFinished()) {
                        place(targetX, targetY, level, direction);
                        moveTowards(60 + RandomUtil.nextInt(120), 160 + RandomUtil.nextInt(40));
                        return;
                    }
                    return;
                case 7:
                    if (animation.isLastFrame(sequence, frame)) {
                        finish();
                        return;
                    }
                    return;
                case 8:
                case 9:
                    if (animation.isLastFrame(sequence, frame)) {
                        destroy();
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else {
            // Other kinds check for a spawn on matching frames without any countdown.
            if (isActive() && (short)(frame & 0x3ff) == getFrameId()) {
                spawnEffect();
            }
            switch (state) {
                // The moving states step every tick.
                case 3:
                case 4:
                case 10:
                    updatePosition();
                    return;
                case 5:
                    return;
                // When the attack animation ends, the action list advances if there is one,
                // otherwise the actor advances itself.
                case 6:
                    if (animation.isLastFrame(sequence, frame)) {
                        if (actions != null) {
                            actions.advance(false);
                        } else {
                            advance();
                        }
                        return;
                    }
                    return;
                // When the animation ends, kind 3 hands off through spawnProjectile with keep
                // false and kind 7 through spawnEffect, and then the actor finishes.
                case 7:
                    if (animation.isLastFrame(sequence, frame)) {
                        if (subType == 3) {
                            spawnProjectile((byte) 0, (byte) 0, false);
                        } else if (subType == 7) {
                            spawnEffect();
                        }
                        finish();
                        return;
                    }
                    return;
                case 8:
                    if (animation.isLastFrame(sequence, frame)) {
                        destroy();
                        return;
                    }
                    return;
                // When the animation ends, kind 4 passes keep true, so the copied action list
                // keeps its current step.
                case 9:
                    if (animation.isLastFrame(sequence, frame)) {
                        if (subType == 4) {
                            spawnProjectile((byte) 0, (byte) 0, true);
                        }
                        destroy();
                        return;
                    }
                    return;
                case 11:
                    // Requires exact equality, which is why launch and updatePosition nudge y.
                    if (y == targetY) {
                        finish();
                        return;
                    } else {
                        updatePosition();
                        return;
                    }
            }
        }
    }
}
