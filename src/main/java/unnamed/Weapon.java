package unnamed;

import java.util.Vector;

/**
 * A weapon item whose stats are fixed by its id in the constructor. Ids 10, 11, 14, 15 and 17 hit
 * nodes under the pointer; ids 12, 13 and 16 send out a level node instead.
 */
public final class Weapon extends Item {

	private byte cooldown;
	private int lastFired;
	private boolean splash;
	private short damage;
	private byte rate;
	private int ammo;
	private boolean used;

	private Pointer pointer;

	/**
	 * Constructs a weapon from the given parameters.
	 *
	 * @param id the item id
	 * @param name the display name
	 * @param description the display description
	 * @param amount the amount
	 * @param cost the cost
	 * @param actionId the animation action id
	 */
	public Weapon(final int id, final String name, final String description,
			final int amount, final int cost, final int actionId) {
		super(id, name, description, amount, cost, actionId);
		pointer = Pointer.getInstance();
		// Ids not listed here keep the field defaults: no splash, cooldown 0, ammo 0, damage 0 and
		// rate 0. Ids 12, 13 and 16 leave damage at 0 because their shots never reach the damage
		// step.
		switch (this.id) {
			case 10:
				splash = true;
				cooldown = 0;
				ammo = Integer.MAX_VALUE;
				damage = 1;
				rate = 1;
				break;
			case 11:
				splash = true;
				cooldown = 0;
				ammo = 0;
				damage = 1;
				rate = 3;
				break;
			case 12:
				cooldown = 5;
				ammo = 0;
				rate = 1;
				break;
			case 13:
				cooldown = 10;
				rate = 1;
				ammo = 0;
				break;
			case 14:
				cooldown = 3;
				ammo = 0;
				damage = 20;
				rate = 1;
				break;
			case 15:
				cooldown = 10;
				ammo = 0;
				damage = 20;
				rate = 1;
				break;
			case 16:
				cooldown = 5;
				ammo = 0;
				rate = 1;
				break;
			case 17:
				splash = true;
				cooldown = 0;
				ammo = Integer.MAX_VALUE;
				damage = 1;
				rate = 1;
				break;
			default:
				break;
		}
	}

	/**
	 * Marks the item as used.
	 */
	public final void markUsed() {
		used = true;
	}

	/**
	 * Adds a number of shots to shoot before running out of ammo.
	 *
	 * @param ammo the amount
	 */
	public final void addAmmo(final int ammo) {
		// Unlike setAmmo, this adds to every id, including 10 and 17.
		this.ammo += ammo;
	}

	/**
	 * Returns whether the weapon does splash damage.
	 *
	 * @return true if it does
	 */
	public final boolean isSplash() {
		return splash;
	}

	/**
	 * Returns the pointer instance for the weapon.
	 *
	 * @return the pointer instance
	 */
	public final Pointer getPointer() {
		return pointer;
	}

	/**
	 * Returns whether the weapon has already been used.
	 *
	 * @return true if it has
	 */
	public final boolean isUsed() {
		return used;
	}

	/**
	 * Sets whether the weapon has already been used.
	 *
	 * @param used the used state
	 */
	public final void setUsed(final boolean used) {
		this.used = used;
	}

	/**
	 * Returns the remaining shots.
	 *
	 * @return the amount
	 */
	public final int getAmmo() {
		return ammo;
	}

	/**
	 * Sets the remaining shots. Types 10 and 17 always
	 * keep maximum ammo instead.
	 *
	 * @param ammo the amount
	 */
	public final void setAmmo(final int ammo) {
		// Types 10 and 17 start with Integer.MAX_VALUE ammo in the constructor, and this keeps
		// them there.
		if (getId() == 10
		    || getId() == 17) {
			this.ammo = Integer.MAX_VALUE;
		} else {
			this.ammo = ammo;
		}
	}

	/**
	 * Fires the weapon once its cooldown has passed,
	 * using up to one rate of ammo.
	 */
	public final void fire() {
		// Fires only when at least cooldown frames have passed since the last shot; a cooldown of
		// 0 lets the weapon fire every frame.
		if (cooldown > GameManager.getFrameCount() - lastFired) {
			return;
		}
		// The shot time is recorded before the ammo check, so an empty weapon also restarts its
		// cooldown.
		lastFired = GameManager.getFrameCount();

		final Level level = GameManager.getInstance().getTask();
		final Vector nodes = level.getNodes();
		final Player player = GameManager.getInstance().getPlayer();
		// With no ammo, the hold ends and the message shows only if this item is the one the
		// player holds; nothing is fired.
		if (ammo <= 0) {
			if (player.getCurrentItem() == this) {
				player.deactivate();
				Player.showMessage(GameManager.getString(2), 0L);
			}
			return;
		}
		// amount is the number of shots spent this call, from 1 up to rate.
		int amount;
		// Uses a full rate of shots when more than that remains, otherwise spends the rest. With
		// rate 3 and ammo 2, amount is 2 and ammo becomes 0.
		if (ammo > rate) {
			amount = rate;
			ammo -= rate;
		} else {
			amount = ammo;
			ammo = 0;
		}
		// The ammo is already spent at this point, so every early return below still costs the
		// shots.
		switch (id) {
			case 10:
			case 11:
			case 14:
			case 15:
			case 17:
				// A missing node list ends the shot with its ammo used up.
				if (nodes == null) {
					return;
				}
				// Walks the node list from the end, so nodes in higher layers are tested first;
				// every targetable node under the pointer area is hit, not just the first.
				for (int i = nodes.size()
				    - 1;
				        i >= 0; --i) {
					final Actor node = (Actor) nodes.elementAt(i);
					if (!isTargetable(node)) {
						continue;
					}
					// A node must overlap the pointer area and also have an uncovered part inside
					// it to take damage.
					final int[] bounds = node.getBounds();
					if (RandomUtil.intersects(bounds,
					    pointer.getBounds())) {
						if (canReach(node,
						    pointer.getBounds())) {
							// Damage scales with the shots spent: damage 1 with amount 3 gives 3.
							final int dmg = damage
							    * amount;
							Player.applyDamage(node, dmg);
						}
					}
				}
				return;
			// Types 12, 13 and 16 spawn a free level node of type 2 at the player position and
			// send it to the pointer; if none is free, the spent ammo is not refunded.
			case 12: {
				final Actor turret =
						level.findNode(2, 9);
				if (turret != null) {
					turret.showAt(player.getX()
					    + player.getOffsetX(),
					    player.getY()
					    + player.getOffsetY(), 8,
					    (byte) 0);
					turret.launch(pointer.getX(),
					    pointer.getY());
					return;
				}
				break;
			}
			case 13: {
				final Actor medic =
						level.findNode(2, 11);
				if (medic != null) {
					medic.showAt(player.getX()
					    + player.getOffsetX(),
					    player.getY()
					    + player.getOffsetY(), 8,
					    (byte) 0);
					medic.launch(pointer.getX(),
					    pointer.getY());
					return;
				}
				break;
			}
			case 16: {
				final Actor barrier =
						level.findNode(2, 10);
				if (barrier != null) {
					barrier.showAt(player.getX()
					    + player.getOffsetX(),
					    player.getY()
					    + player.getOffsetY(), 8,
					    (byte) 0);
					barrier.launch(pointer.getX(),
					    pointer.getY());
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Excludes the player, nodes in state 8 or 0, and the type 2 nodes with subtypes 9, 10 and 11
	 * that this class spawns itself.
	 */
	public static boolean isTargetable(final Actor node) {
		if (node == GameManager.getInstance().getPlayer()) {
			return false;
		}
		if (node.getState() == 8
		    || node.getState() == 0) {
			return false;
		}
		if (node.getType() == 2) {
			switch (node.getSubType()) {
				case 9:
				case 10:
				case 11:
					return false;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Cuts the node's bounds by every overlapping type 1 node that
	 * comes after it in the node list and checks whether any
	 * remaining part intersects the given rectangle.
	 *
	 * @param node the node
	 * @param areaRect the rectangle to reach
	 * @return true if it can be reached
	 */
	public static boolean canReach(final Actor node, final int[] areaRect) {
		// Starts with the whole node rectangle and splits it into the pieces left after cutting
		// out each covering type 1 node.
		final Vector paths = new Vector(2, 2);
		final Vector newPaths = new Vector(2, 2);
		// Each element of paths is a rectangle in the same int[] form that getBounds returns.
		paths.addElement(node.getBounds());
		final Level level = GameManager.getInstance().getTask();
		final Vector nodes = level.getNodes();
		final Player player = GameManager.getInstance().getPlayer();
		for (int i = nodes.size()
		    - 1;
		        i >= 0; --i) {
			final Actor n = (Actor) nodes.elementAt(i);
			// The player and nodes in state 0 never hide the target.
			if (n == player || n.getState()
			    == 0) {
				continue;
			}
			// The list is sorted by layer and walked from the end, so only nodes drawn above the
			// target can cover it; the walk stops at the target itself.
			if (node == n) {
				break;
			}
			// Only type 1 nodes cover. Other node types lying above the target do not block it.
			if (n.getType() == 1) {
				final boolean intersects = RandomUtil
				    .intersects(node.getBounds(), n.getBounds());
				if (intersects) {
					// newPaths is reused for each covering node, so it is cleared before it
					// collects this cut's pieces.
					newPaths.removeAllElements();
					for (int j = 0; j < paths.size(); ++j) {
						final Vector addPaths = RandomUtil
						    .subtractRect
						    ((int[]) paths
						         .elementAt(j),
						        n.getBounds());
						for (int k = 0;
						        k < addPaths.size(); ++k) {
							newPaths
							    .addElement(addPaths
							        .elementAt(k));
						}
					}
					// Only the pieces left by this cut go back into paths.
					paths.removeAllElements();
					for (int j = 0;
					        j < newPaths.size(); ++j) {
						paths.addElement(newPaths
						    .elementAt(j));
					}
				}
			}
		}
		// The node is reachable if any uncovered piece still overlaps the area; if it is fully
		// covered, paths is empty and the result is false.
		for (int i = 0; i
		    < paths.size(); ++i) {
			final boolean intersects = RandomUtil
			    .intersects((int[]) paths.elementAt(i), areaRect);
			if (intersects) {
				return true;
			}
		}
		return false;
	}

}
