package unnamed;

import java.util.Vector;

/**
 * Actor of type 5. In state 11 it is a fragment flying an arc to its target. In state 12 it is an
 * impact that deals power damage, according to mode, until its animation ends.
 */
public final class Explosion extends Actor {
	
	private byte[] walkFrames;
	
	private byte[] attackFrames;
	
	// States 1 and 8 show the subtype's own frames, the ones it flies and bursts in.
	private byte[] restFrames;
	
	private byte mode;

	/**
	 * Subtypes 0, 6, 7 and 8 leave power as it was.
	 */
	private short power;
	
	private byte stepX;
	
	private byte arcHeight;
	
	private int startY;
	
	private int frameTime;
	
	private boolean falling;
	
	private int peakHeight;
	
	public Explosion() {
		super();
		// Built with type 5, state 0 and level 8.
		type = 5;
		state = 0;
		level = 8;
	}
	
	public final void setSubType(byte newState) {
		this.subType = newState;
		switch (newState) {
		case 0:
			restFrames = attackFrames = new byte[] { 0 };
			// Only subtype 0 fills walkFrames, which state 7 reads.
			walkFrames = new byte[] { 3 };
			break;
		case 1:
			restFrames = attackFrames = new byte[] { 4 };
			power = 1;
			break;
		case 2:
			power = 5;
			restFrames = attackFrames = new byte[] { 0 };
			break;
		case 3:
			power = 20;
			restFrames = attackFrames = new byte[] { 1 };
			break;
		case 4:
			power = 40;
			restFrames = attackFrames = new byte[] { 2 };
			break;
		case 5:
			power = 10;
			restFrames = attackFrames = new byte[] { 3 };
			break;
		case 6:
			restFrames = attackFrames = new byte[] {
				5,
				6,
				7
			};
			break;
		case 7:
			restFrames = attackFrames = new byte[] {
				8,
				9,
				10
			};
			break;
		case 8:
			restFrames = attackFrames = new byte[] {
				11,
				12,
				13
			};
			break;
		case 9:
			power = 5;
			restFrames = attackFrames = new byte[] { 14 };
			break;
		}
	}

	public final void setState(int newState) {
		if (state == newState) {
			return;
		}
		// Levels above 4 fall back to index 0.
		int difficulty = level > 4
				? 0 : level;
		switch (newState) {
		case 0:
			// With mode at 0, a later impact deals no damage until setMode is called again.
			mode = 0;
			subType = -1;
			break;
		case 7:
			playAnimation(
				walkFrames[
				    difficulty]);
			break;
		case 11:
			// Subtype 6 picks one of its three frames at random. Other subtypes index by tier,
			// capped at their last frame (a projectile's tier 8 reads the last).
			int stateId = subType == 6
				? RandomUtil.nextInt(3) :
					level >= attackFrames.length ? attackFrames.length - 1 : level;
			playAnimation(
				attackFrames[
				    stateId]);
			break;
		case 12:
			playAnimation(attackFrames[0]);
			break;
		case 1:
		case 8:
			playAnimation(
				restFrames[
				    difficulty]);
			break;
		default:
			break;
		}
		// The state is recorded only after the animation is chosen, so repeating the same state
		// returns early above.
		state = (byte)newState;
	}
	
	public final void activate() {}
	
	public final void deactivate() {}
	
	public final void setMode(byte mode) {
		this.mode = mode;
	}
	
	public final void showAt(int x,
			int y, int z, byte direction) {
		int previousDepth = getLayer();
		place(x, y,
			z, direction);
		if (previousDepth != getLayer()) {
			Level level =
				GameManager.getInstance().getTask();
			level.reinsertNode(this);
		}
		// Repositioning switches to the impact action.
		setState(12);
	}
	
	public final void launch(int destX, int destY) {
		targetX = (short)destX;
		targetY = (short)destY;
		this.startY = y;
		setDirection((byte)16);
		frameTime = 0;
		// A pooled missile flies again from the start of its arc.
		peakHeight = 0;
		falling = false;
		// Arc height is 15 to 24. Horizontal step covers the distance in 12 frames.
		arcHeight = (byte)(RandomUtil
				.nextInt(10) + 15);
		// The step is truncated. A target 100 pixels away gives 8, which moves 96 pixels over 12
		// frames.
		stepX = (byte)((targetX - x) / 12);
		setState(11);
	}

	public final void tick() {
		Level level;
		switch (state) {
		case 11:
			// Parabolic flight towards the target; removed once it lands.
			frameTime++;
			x += stepX;
			// Height above startY is arcHeight*t - t*t. For example, with 20 it peaks at 100 when t
			// is 10 and returns to 0 when t is 20.
			int calculatedY = arcHeight
				* frameTime - frameTime
					* frameTime;
			y = startY
				- calculatedY;
			if (calculatedY >= peakHeight) {
				peakHeight = calculatedY;
				y =
					y == targetY
					? y + 1 : y;
			} else {
				falling = true;
			}
			// Once descending, y is clamped to targetY, so the fragment is removed on landing
			// rather than passing below it.
			if (falling) {
				y = y >= targetY
					? targetY : y;
			}
			if (y >= targetY) {
				destroy();
			}
			break;
		case 12:
			level =
				GameManager.getInstance().getTask();
			Actor player =
				GameManager.getInstance().getPlayer();
			// Mode 2 hits only the player. Any other non-zero mode hits every valid node in range.
			// Both reset mode to 0, so damage lands once per impact.
			if (mode != 0) {
				if (mode == 2) {
					if (RandomUtil.intersects(
							player.getBounds(),
							getAttackBox())) {
						applyDamage(player, power);
						// Until the player is hit, this check repeats every tick while the
						// animation plays.
						mode = 0;
					}
				} else {
					Vector nodes;
					if ((nodes = level.getNodes())
							!= null) {
						// Walks the node list backwards.
						for (int i = nodes.size() - 1;
								i >= 0;
								i--) {
							Actor node = (Actor)nodes
								.elementAt(i);
							if (Weapon.isTargetable(
									node)
									&& RandomUtil.intersects(
										node.getBounds(),
										getAttackBox())
									&& Weapon.canReach(
										node,
										getAttackBox())) {
								applyDamage(node, power);
								if (node.getType() == 0
										&& node.getHp() <= 0) {
									// Category 0 nodes killed by the hit are knocked 80 to 159
									// pixels away from the explosion.
									int momentum = 80
										+ RandomUtil.nextInt(80);
									if (node.getX() < getX()) {
										node.setDirection((byte)4);
										// Example: a node at 50, left of an explosion at 100, with
										// momentum 100 is sent to -50.
										momentum = -momentum;
									} else {
										node.setDirection((byte)8);
									}
									node.launch(node.getX() + momentum,
											node.getY());
								}
							}
						}
						// Reset after the scan whether or not any node was hit, but only if the
						// node list exists.
						mode = 0;
					}
				}
			}
			// The impact is removed on its last frame even if mode is still set.
			if (animation.isLastFrame(sequence, frame)) {
				destroy();
			}
		}
	}
}
