/*
 * Models the player-controlled actor. It keeps score, defense tier, unlock and bonus bit masks,
 * per-type pickup counts packed into Integers, quick slots and a menu of eight weapons, one of
 * which is current and drives the aiming pointer. Key and pointer input goes through handleInput
 * into setState, item selection and firing. tick runs the per-frame movement, wandering,
 * special-move and end-animation logic. The constructor must build the menu, and setSubType must
 * then pick the frame sets and a current item before showAt, setState, draw or tick use them,
 * since those dereference currentItem and the frame arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// ==========================================================================
// PLAYER ACTOR
// ==========================================================================
public final class Player extends Actor
{
    // --------------------------------------------------------------------
    // CLASS MEMBERS
    // --------------------------------------------------------------------
    private byte speedLevel = 1;
    /**
     * Set by releases and by drags past the threshold, and cleared by any key press or a touch in
     * the midline band; while true and input is not locked, tick calls advance once per tick.
     */
    private boolean dragging;
    /**
     * Animation sequence ids indexed by aim bucket: in state 2 set A is used while idle and set B
     * while active, each with indices 0 to 3; steerTowards picks the index.
     */
    private byte[] frameSetA, frameSetB;
    private byte[] frameSetC, frameSetD, frameSetE, frameSetF, frameSetH, frameSetI, frameSetG;

    /**
     * Holds the weapons with ids 10 to 17 in id order, filled once by initMenu; cycleItem walks
     * this order.
     */
    private Vector menuItems = new Vector(2, 2);
    /**
     * Bit n-20 records id n, so ids 20 to 51 map onto bits 0 to 31.
     */
    private int unlockBits;
    /**
     * PageData entries, at most one per id as long as they are added only through putSlot.
     */
    private Vector slots = new Vector(2, 2);
    /**
     * Range 0 to 16 when set by updateTier, which only ever raises it; setTier can store any
     * value.
     */
    private byte tier;
    private int score;
    private short bonusFlags;
    /**
     * Each Integer packs the actor type in bits 28 to 31, its subtype in bits 22 to 27 and a count
     * in the low 22 bits.
     */
    private Vector itemCounts = new Vector(2, 2);
    private int lives;
    private int timer;
    private int spentScore;
    private int health;
    /**
     * currentItem owns the pointer that aims, draws and updates with the player; softKeyItem is
     * item 13 once selected, and fires alongside items 10 and 11.
     */
    private Weapon currentItem, softKeyItem;
    /**
     * Set to the placement point in showAt; tick in modes 2 and 3 picks wander targets relative to
     * it.
     */
    private short homeX, homeY;
    /**
     * Counts ticks in state 4, restarting at 0 when the special move starts and ends, and limits
     * state 7 effect spawns to six.
     */
    private int tickCount;
    private Vector listeners = new Vector(2, 2);
    /**
     * True in modes 0 and 1 and false in 2 and 3; it gates the turn commands from keys 1 and 3 and
     * from midline touches.
     */
    private boolean canSwitch;
	/**
	 * Static, so every Player shares one box; showMessage and setHp attach and detach it on the
	 * current level.
	 */
	private static final MessageBox messageBox = new MessageBox(0, TextPanel.lineHeight, "", 5, 0xD34609);
    /**
     * While true, setState accepts only state 0 and tick stops the drag advance; showAt clears it.
     */
    private boolean inputLocked;

    public int elapsed;
    /**
     * The saved fields are a snapshot written by resetStats: tier, score, spent score and the
     * total counts of item types 0, 4, 3 and 1 in A to D.
     */
    public int savedScore;
    public int savedSpentScore;
    public int savedTier;
    public int savedA;
    public int savedB;
    public int savedC;
    public int savedD;

	public boolean autoRepeat = true;
	public byte spinState = 0;

    // pointer press tracking
    private boolean pressed;
    /**
     * Touch-down point, compared with drag positions to decide whether a move exceeded the 10
     * pixel threshold.
     */
    private int pressX;
    private int pressY;

    // --------------------------------------------------------------------
    // CONSTRUCTOR
    // --------------------------------------------------------------------
    public Player(int type)
    {
        // The byte cast stores 0xE0 as -32.
        this.type = (byte)type;
        fireOffsetsX = new byte[] { 0 };
        bobOffsets = new byte[] { (byte)0xE0 };
        // Builds the menu so that setSubType and selectItem find items 10 to 17.
        initMenu();
    }

    // --------------------------------------------------------------------
    // METHODS
    // --------------------------------------------------------------------
    // init the item menu
    private void initMenu()
    {
        setEnabled(false);
        // Ids 10 through 17 inclusive give eight weapons.
        for(int j=10; j < 18; j++)
        {
            Weapon weapon = (Weapon)Item.fromId(j);

            menuItems.addElement(weapon);
        }
        // With score 0 and tier 0 the first branch sets the limits to 100 and 40 and keeps tier 0,
        // so hp is changed only when it is not positive.
        updateTier();
    }

    // get active bonuses
    public final short getBonusFlags()
    {
        return bonusFlags;
    }

    // set bonus flag
    public final void setBonusBit(byte bit)
    {
        // Bit ids start at 70: for example 72 sets bit 2, value 4; the short holds bits 0 to 15.
        bonusFlags |= (1 << (bit-70));
    }

    // get current item
    public final Weapon getCurrentItem()
    {
        return currentItem;
    }

    // get unlocked items
    public final int getUnlockBits()
    {
        return unlockBits;
    }

    // set unlocked items
    public final void setUnlockBits(int value)
    {
        unlockBits = value;
    }

    // set unlock flag
    public final void setUnlockBit(int bit)
    {
        // For example id 25 sets bit 5, value 32.
        unlockBits |= 1 << (bit-20);
    }

    // test if item is unlocked
    public final boolean hasUnlockBit(int bit)
    {
        // Java uses only the low five bits of a shift count, so an id of 52 tests the same bit as
        // 20.
        if((unlockBits & (1 << (bit-20))) != 0)
            return true;
        else
            return false;
    }

    // counts how many items are unlocked
    public final int countUnlockBits()
    {
        int result = 0;

        // Tests all 32 bits including the sign bit, so a mask of -1 counts 32.
        for(int j=0; j < 32; j++)
        {
            if((unlockBits & (1 << j)) != 0)
                result++;
        }

        return result;
    }

    // get player score
    public final int getScore()
    {
        return score;
    }

    // set player score
    public final void setScore(int value)
    {
        score = value;
    }

    // get speed level
    public final byte getSpeedLevel()
    {
        return speedLevel;
    }

    // set speed level
    public final void setSpeedLevel(byte value)
    {
        speedLevel = value;
    }

    // update tier level
    public final void updateTier()
    {
        // Each branch pairs a score bracket with a ceiling on the current tier, so tier never
        // drops and can jump several steps at once: score 800 at tier 0 skips to the 700 to 1000
        // branch and sets tier 4. If the tier is already at or above its bracket, such as score
        // 300 at tier 5, no branch runs and the limits stay as they were.
        byte before = tier;

        // lvl 1 defense
        if(score < 100 && tier <= 0)
        {
            setMaxHp(100);
            setMaxMp(40);
            tier = 0;
        }
        // lvl 2 defense
        else if(score >= 100 && score < 250 && tier <= 0)
        {
            setMaxHp(100);
            setMaxMp(50);
            tier = 1;
        }
        // lvl 3 defense
        else if(score >= 250 && score < 450 && tier < 2)
        {
            setMaxHp(100);
            setMaxMp(60);
            tier = 2;
        }
        // lvl 4 defense
        else if(score >= 450 && score < 700 && tier < 3)
        {
            setMaxHp(110);
            setMaxMp(70);
            tier = 3;
        }
        // lvl 5 defense
        else if(score >= 700 && score < 1000 && tier < 4)
        {
            setMaxHp(110);
            setMaxMp(80);
            tier = 4;
        }
        // lvl 6 defense
        else if(score >= 1000 && score < 1350 && tier < 5)
        {
            setMaxHp(110);
            setMaxMp(90);
            tier = 5;
        }
        // lvl 7 defense
        else if(score >= 1350 && score < 1750 && tier < 6)
        {
            setMaxHp(120);
            setMaxMp(100);
            tier = 6;
        }
        // lvl 8 defense
        else if(score >= 1750 && score < 2200 && tier < 7)
        {
            setMaxHp(120);
            setMaxMp(110);
            tier = 7;
        }
        // lvl 9 defense
        else if(score >= 2200 && score < 2700 && tier < 8)
        {
            setMaxHp(120);
            setMaxMp(120);
            tier = 8;
        }
        // lvl 10 defense
        else if(score >= 2700 && score < 3250 && tier < 9)
        {
            setMaxHp(130);
            setMaxMp(130);
            tier = 9;
        }
        // lvl 11 defense
        else if(score >= 3250 && score < 3850 && tier < 10)
        {
            setMaxHp(130);
            setMaxMp(140);
            tier = 10;
        }
        // lvl 12 defense
        else if(score >= 3850 && score < 4500 && tier < 11)
        {
            setMaxHp(130);
            setMaxMp(150);
            tier = 11;
        }
        // lvl 13 defense
        else if(score >= 4500 && score < 5200 && tier < 12)
        {
            setMaxHp(140);
            setMaxMp(160);
            tier = 12;
        }
        // lvl 14 defense
        else if(score >= 5200 && score < 5950 && tier < 13)
        {
            setMaxHp(140);
            setMaxMp(170);
            tier = 13;
        }
        // lvl 15 defense
        else if(score >= 5950 && score < 6750 && tier < 14)
        {
            setMaxHp(140);
            setMaxMp(180);
            tier = 14;
        }
        // lvl 16 defense
        else if(score >= 6750 && score < 7600 && tier < 15)
        {
            setMaxHp(140);
            setMaxMp(190);
            tier = 15;
        }
        // lvl 17 defense
        else if(score >= 7600 && tier < 16)
        {
            setMaxHp(160);
            setMaxMp(240);
            tier = 16;
        }
        // A tier change refills hp to the new maximum.
        if(before != tier)
            hp = maxHp;
        // Runs whether or not the tier changed: any hp at or below zero comes back as 20.
        hp = (hp <= 0) ? 20 : hp;
    }

    // get spent score
    public final int getSpentScore()
    {
        return spentScore;
    }

    // set spent score
    public final void setSpentScore(int value)
    {
        spentScore = value;
    }

    // get defense tier level
    public final byte getTier()
    {
        return tier;
    }

    // set tier level
    public final void setTier(byte value)
    {
        tier = value;
    }

    // get tier name
    public final String getTierLabel()
    {
        // Tier names are strings 3 to 19 in the table: tier 0 reads index 3 and tier 16 reads
        // index 19.
        return GameManager.getString(tier+3);
    }

    // get quick slots
    public final Vector getSlots()
    {
        return slots;
    }

    // find quick slot
    public final PageData findSlot(int id)
    {
        // Linear search by id; it returns null when no slot matches.
        for(int j=0; j < slots.size(); j++)
        {
            PageData item = (PageData)slots.elementAt(j);
            // Slots are matched by their task id.
            if(item.getId() == id)
                return item;
        }
        return null;
    }

    // add or replace quick slot
    public final void putSlot(PageData item)
    {
        int j=0;
        
        // The loop leaves j equal to the size when nothing matched, which means append; otherwise
        // the entry is replaced at its existing position.
        for(j=0; j < slots.size(); j++)
        {
            PageData slot = (PageData)slots.elementAt(j);
            if(slot.getId() == item.getId())
                break;
        }
        if(j >= slots.size()) slots.addElement(item);
        else slots.setElementAt(item, j);
    }

    // get timer value
    public final int getTimer()
    {
        return timer;
    }

    // set timer value
    public final void setTimer(int value)
    {
        timer = value;
    }

    // get items collected
    public final Vector getItemCounts()
    {
        return itemCounts;
    }

    // record collecting an item
    public final void recordItem(Actor item)
    {
        // A pickup's key is its type and subtype. The new count is 1 plus the stored count of a
        // matching entry. Example: type 3 with subtype 2 stored as 0x30800002 (count 2) becomes
        // 0x30800003.
        int mode = -1;
        int level = -1;
        int count = 1;
        int j;

        for(j=0; j < itemCounts.size(); j++)
        {
            Integer integer = (Integer)itemCounts.elementAt(j);
            int value = integer.intValue();

            // The unsigned shift keeps the type field at 0 to 15 even when bit 31 is set, for
            // types 8 and above.
            mode = (value >>> 28) & 0x0000000F;
            level = (value >>> 22) & 0x0000003F;
            if(item.getType() == mode && item.getSubType() == level)
            {
                count += (value & 0x003FFFFF);
                break;
            }
        }
        // mode is reused here as the packed value; the type and subtype are masked to 4 and 6
        // bits.
        mode = ((item.getType() << 28) & 0xF0000000) | ((item.getSubType() << 22) & 0x0FC00000);
        mode |= (count & 0x003FFFFF);
        // j equals the size only when the search loop ran to the end without a match.
        if(j == itemCounts.size())
            itemCounts.addElement(new Integer(mode));
        else itemCounts.setElementAt(new Integer(mode), j);
    }

    // set warning level
    public final void setHp(int value)
    {
        // Stored as a short. Values 1 to 19 post warning string 20 for 3000; any other value
        // detaches the shared box from the current level, whatever text it holds.
        hp = (short)value;
		
		if(hp < 20 && hp > 0)
		{
			Player.showMessage(GameManager.getString(20), 3000);
		}
		else
		{
		    Level level = GameManager.getInstance().getTask();
			if(level != null)
				level.removeChild(messageBox);
		}
    }

    // count items by group
    public final int countItems(int mode, int level)
    {
        // With level -1, counts are summed over every subtype of the mode; with a specific level,
        // the count of the one matching entry is returned. For example, entries of mode 0 with
        // counts 2 and 5 give 7 for level -1.
        int result = 0;

        for(int j=0; j < itemCounts.size(); j++)
        {
            Integer integer = (Integer)itemCounts.elementAt(j);
            int value = integer.intValue();
            int realMode = (value >>> 28) & 0x0000000F;
            int realLevel = (value >>> 22) & 0x0000003F;

            if(mode == realMode)
            {
                if(level == -1) result += (value & 0x003FFFFF);
                else if(level == realLevel)
                {
                    result = (value & 0x003FFFFF);
                    break;
                }
            }
        }

        return result;
    }

    // get player health
    public final int getHealth()
    {
        return health;
    }

    // set player health
    public final void setHealth(int value)
    {
        health = value;
    }

    // get lives
    public final int getLives()
    {
        return lives;
    }

    // set lives
    public final void setLives(int value)
    {
        lives = value;
    }

    // add listener
    public final void addListener(Item listener)
    {
        listeners.addElement(listener);
    }

    // get listeners
    public final Vector getListeners()
    {
        return listeners;
    }

    // get menu items
    public final Vector getMenuItems()
    {
        return menuItems;
    }

    // find item in menu
    public final Weapon findMenuItem(int id)
    {
        for(int j=0; j < menuItems.size(); j++)
        {
            Weapon item = (Weapon)menuItems.elementAt(j);
            if(item.getId() == id)
                return item;
        }
        return null;
    }

    // count used items in menu
    public final int countSelectedItems()
    {
        int result = 0;

        // Counts menu weapons marked used, including items 13 and 17.
        for(int j=0; j < menuItems.size(); j++)
        {
            Weapon item = (Weapon)menuItems.elementAt(j);
            if(item.isUsed()) result++;
        }

        return result;
    }

    // set current item
    public final void selectItem(int id, boolean update)
    {
        // id must be one of the menu ids 10 to 17, since the returned weapon is used without a
        // null check.
        Weapon item = findMenuItem(id);
        // Marking happens even when update is false, which is how setSubType makes item 10
        // available to cycleItem without changing the current item.
        item.markUsed();

        if(update)
        {
            // item 13 goes to the soft key slot
            if(item.getId() == 13)
            {
                softKeyItem = item;
                return;
            }
            currentItem = item;
            // Firing is stopped first so that the new item's pointer gets its idle action; splash
            // items restart firing just below.
            deactivate();

            if(item.getAmmo() > 0)
            {
                if(item.isSplash())
                    activate();
                // An item with ammo shows its name for 3000; an empty item posts string 21 with
                // duration 0 instead.
                showMessage("\\cDCDDDDD34609"+item.getName(), 3000);
            }
            else Player.showMessage(GameManager.getString(21), 0);
        }
    }

    // show message
    public static void showMessage(String text, long duration)
    {
        // The text is set even without a level. Removing before pushing leaves a single copy of
        // the box on the level, added last.
        Level level = GameManager.getInstance().getTask();
  		
		messageBox.setText(text, duration);
		if(level != null)
		{
			level.removeChild(messageBox);
			level.pushChild(messageBox);
		}
    }

    // switch item
    private void cycleItem(boolean forward)
    {
        // not in modes 2 and 3
        if(subType == 3 || subType == 2)
            return;

        // Cycling needs at least two menu entries. The index search uses identity, and if
        // currentItem is not found, j ends at the size and the forward step wraps it to 0.
        int totalItems = menuItems.size();
        int j = 0;
        if(totalItems <= 1) return;

        // find current item
        for(j=0; j < totalItems; j++)
        {
            if(menuItems.elementAt(j) == currentItem)
                break;
        }
        if(forward)
        {
            // The search ends only at a used item whose id is neither 13 nor 17; once the index
            // wraps, the current item itself qualifies. Example: with items 10, 11, 12 and 14 used
            // and 11 current, forward picks 12 and backward picks 10.
            do
            {
                if(++j >= totalItems)
                    j = 0;
                Weapon item = (Weapon)menuItems.elementAt(j);
                if(item.isUsed() && item.getId() != 13 &&
                   item.getId() != 17)
                {
                    selectItem(item.getId(), true);
                    break;
                }
            } while(true);
        }
        else
        {
            do
            {
                if(--j < 0)
                    j = totalItems-1;
                Weapon item = (Weapon)menuItems.elementAt(j);
                if(item.isUsed() && item.getId() != 13 &&
                   item.getId() != 17)
                {
                    selectItem(item.getId(), true);
                    break;
                }
            } while(true);
        }
    }

    /**
     * Modes 0 and 1 use the full frame sets with switchable weapons; modes 2 and 3 face direction
     * 8, lock turning and force item 17. setHp at the end re-shows or removes the low-hp warning
     * for the current hp.
     */
    public final void setSubType(byte state)
    {
        subType = state;

        switch(state)
        {
            case 0:
            case 1:
                canSwitch = true;
                // Item 10 is marked used, and becomes current only when there is no current item
                // or the previous mode left item 17 selected.
                selectItem(10, false);
                if(currentItem == null || currentItem.getId() == 17)
                    selectItem(10, true);
                // If item 13 was picked up earlier, it is restored as the soft-key item.
                Weapon health = findMenuItem(13);
                if(health.isUsed())
                {
                    selectItem(13, true);
                }

                // frame sets
                frameSetA = new byte[] { 0, 1, 2, 3 };
                frameSetB = new byte[] { 4, 5, 6, 7 };

                frameSetC = new byte[] { 8, 9, 10, 11, 12, 13, 14 };
                frameSetD = new byte[] { 15, 16, 17, 18, 19, 20, 21 };
                frameSetE = new byte[] { 22 };
                // the special move fires upwards: the first firing frame of set B
                frameSetH = new byte[] { 4 };
                frameSetF = new byte[] { 23 };
                frameSetG = new byte[] { 24 };
                frameSetI = new byte[] { 25 };
                break;
            case 2:
            case 3:
                setDirection((byte)8);
                canSwitch = false;
                // Modes 2 and 3 keep the frame sets A and B from an earlier mode 0 or 1 call,
                // since only these sets are replaced.
                selectItem(17, true);

                // reduced frame sets
                frameSetC = new byte[] { 0 };
                frameSetD = new byte[] { 1, 2, 3, 4, 5, 6, 7 };
                frameSetE = new byte[] { 8 };
                frameSetH = new byte[] { 9 };
                frameSetF = new byte[] { 10 };
                frameSetG = new byte[] { 11 };
                frameSetI = new byte[] { 11 };
                break;
        }
        // re-apply warning level
        setHp(hp);
    }

    // reset stats
    public final void resetStats()
    {
        // State 0 hides the actor and halts pointer updates in draw and update; setState allows it
        // even when input is locked.
        x = y = 0;
        setState(0);

        elapsed = 0;
        savedTier = tier;
        savedScore = score;
        savedSpentScore = spentScore;
        // Snapshot totals, across all subtypes, of types 0, 4, 3 and 1 into savedA to savedD.
        savedA = countItems(0, -1);
        savedB = countItems(4, -1);
        savedC = countItems(3, -1);
        savedD = countItems(1, -1);
    }

    // begin repeating action
    public final void activate()
    {
        // The pointer action is id-10+8 while firing, so item 12 gets action 10 here and action 2
        // in deactivate; steerTowards then swaps between frame sets A/B or C/D because isActive
        // has changed.
        active = true;
        currentItem.getPointer().setAction((currentItem.getId()-10)+8);
        steerTowards(currentItem.getPointer());
    }

    public final void deactivate()
    {
        active = false;
        currentItem.getPointer().setAction(currentItem.getId()-10);
        steerTowards(currentItem.getPointer());
    }

    public final void showAt(int x, int y, int z, byte direction)
    {
        // Unlocking first lets the setState call below go through after lockInput.
        inputLocked = false;
        place(x, y, z, direction);
        Level level = GameManager.getInstance().getTask();
        level.reinsertNode(this);

        // set home
        homeY = targetY = (short)y;
        // Home and target start equal, so in modes 2 and 3 tick picks a fresh wander target on the
        // next tick.
        homeX = targetX = (short)x;

        // set default state
        switch(subType)
        {
            case 0:
            case 1:
                // If the state already matches, setState returns early and does not re-aim.
                setState(2);
                break;
            case 2:
            case 3:
                setState(3);
                break;
        }
    }

/**
 * Chooses the aiming animation from the pointer position relative to the player; in other states
 * it does nothing.
 */
public final void steerTowards(Pointer pointer)
{
    switch(state)
    {
        case 2:
			{
		    	int direction = 0;
		      	Pointer myActor;
		      	Player targetActor;
			   myActor = pointer;
			   targetActor = this;

			   int dx = Math.abs(myActor.getX()-targetActor.x);
			   // The vertical distance is scaled by 100 so that dy/dx is an integer slope in
			   // hundredths. Example: a pointer 50 across and 100 up gives 10000/50 = 200, so
			   // bucket 1. Ratios 101 to 372 give 1, 51 to 100 give 2, 50 or less give 3, and a dx
			   // of 0 or a ratio above 373 leaves 0.
			   int dy = (Math.abs(targetActor.y-myActor.getY())) * 100;
    
    			if(dx != 0 && (dy/dx) <= 373)
    			{
            	 	if((dy/dx) < 373 && (dy/dx) > 100)
                	    direction = 1;
            		else if((dy/dx) <= 100 && (dy/dx) > 50)
            		    direction = 2;
            		else
            		    direction = 3;
				}

				if(isActive())
				{
					// The animation restarts only when the sequence actually changes, so repeated
					// steering does not reset it.
					if(sequence != frameSetB[direction])
						playAnimation(frameSetB[direction]);
				}
        		else
        		{
            		if(sequence != frameSetA[direction])
            			playAnimation(frameSetA[direction]);        			
        		}

				// The player faces the pointer: 8 when it is to the right, otherwise 4, including
				// when it is directly above or below.
				if(pointer.getX() > x)
    				this.direction = 8;
				else
    				this.direction = 4;    				
    		}
    		break;
        case 3:
        {
			int direction = 0;
			Pointer myActor;
			Player targetActor;
			myActor = pointer;
			targetActor = this;

			int dx = Math.abs(myActor.getX()-targetActor.x);
			// Same slope buckets as state 2. A pointer on the side the player faces gives indices
			// 4, 5 and 6 from steep to shallow, a pointer on the other side gives 2, 1 and 0, and
			// a dx of 0 or a ratio above 373 gives 3.
			int dy = (Math.abs(targetActor.y-myActor.getY())) * 100;
    
    		if(dx != 0 && (dy/dx) <= 373)
    		{
        		if((dy/dx) < 373 && (dy/dx) > 100)
        		{
            		if(((myActor.getX() > targetActor.x) && (targetActor.direction == 8)) ||
   					((myActor.getX() < targetActor.x) && (targetActor.direction == 4)))
						 direction = 4;
					else
                	    direction = 2;
				}
    			else if((dy/dx) <= 100 && (dy/dx) > 50)
        		{
            		if(((myActor.getX() > targetActor.x) && (targetActor.direction == 8)) ||
                       ((myActor.getX() < targetActor.x) && (targetActor.direction == 4)))
						direction = 5;
					else
                		direction = 1;
				}
            	else
				{
					if(((myActor.getX() > targetActor.x) && (targetActor.direction == 8)) ||
        			   ((myActor.getX() < targetActor.x) && (targetActor.direction == 4)))
                		direction = 6;
					else
                		direction = 0;
				}
				
			}
        	else
        		direction = 3;

        	if(isActive())
        	{
        		if(sequence != frameSetD[direction])
        			playAnimation(frameSetD[direction]);        			
        	}
        	else
        	{
        		if(sequence != frameSetC[direction])
        			playAnimation(frameSetC[direction]);        			
        	}
        }
        break;
    }
}

    // change action state
    public final synchronized void setState(int newState)
    {
        // canceled?
        if(state == newState || (inputLocked && newState != 0))
            return;

        // After the early return, the state changes only when it differs and input is unlocked or
        // the target is 0. States 2 and 3 re-aim, states 4, 6, 7, 8 and 14 start their single
        // sequence, and other states keep the current animation.
        Level level = GameManager.getInstance().getTask();
        byte before = state;
        state = (byte)newState;

        switch(state)
        {
            case 2:
            case 3:
                steerTowards(currentItem.getPointer());
                break;
            case 4:
                playAnimation(frameSetH[0]);
                break;
            case 6:
                playAnimation(frameSetE[0]);
                break;
            case 7:
                playAnimation(frameSetF[0]);
                break;
            case 8:
                playAnimation(frameSetG[0]);
                break;
            case 14:
                playAnimation(frameSetI[0]);
                break;
        }
        // Two events go to the current level in a fixed order, event 3 with the old state and then
        // event 2 with the new one, and only when a level exists.
        if(level != null)
        {
            level.postEvent(3, this, new Long(before));
            level.postEvent(2, this,
                            new Long(newState));
        }
    }

    // handle key and pointer input
    public final void handleInput(int param, int type)
    {
        // Types 1 and 3 are handled in every state: a non-splash weapon stops firing and
        // continuous movement resumes. The rest of the input counts only in states 2, 3 and 6.
        switch(type)
        {
            case 1:
            case 3:
                if(!currentItem.isSplash())
                    deactivate();
    
                dragging = true;
                break;
            default:
                break;
        }

        if(state == 2 || state == 3 || state == 6)
        {
            switch(type)
            {
                // key pressed
                case 0:
                {
                    // The pointer sees the key before the player acts on it.
                    currentItem.getPointer().handleInput(param, type);
                    switch(param)
                    {
                        case 2:
                        case Canvas.KEY_NUM5:
                            // use current item
                            activate();
                            // Items 10 and 11 also fire the soft-key item once per press.
                            if(currentItem.getId() == 10 || currentItem.getId() == 11)
                            {
                                if(softKeyItem != null)
                                {
                                    softKeyItem.fire();
                                }
                            }
                            break;
                        case Canvas.KEY_NUM1:
                            if(canSwitch)
                            {
                                setDirection((byte)4);
                                setState(3);
                            }
                            break;
                        case Canvas.KEY_NUM3:
                            if(canSwitch)
                            {
                                setDirection((byte)8);
                                setState(3);
                            }
                            break;
                        case Canvas.KEY_NUM7:
                            cycleItem(false);
                            break;
                        case Canvas.KEY_NUM9:
                            cycleItem(true);
                            break;
                        default:
                            break;
                    }
                    // Any key press stops the drag-driven advance in tick.
                    dragging = false;
                }
                break;
                case 1:
                {
                    currentItem.getPointer().handleInput(param, type);
                }
                break;
                // handle screen touch
                case 2:
                {
                    // param packs x in the high 16 bits and y in the low 16, for example (120 <<
                    // 16) | 200 for a touch at 120, 200.
                    int px = (param >> 16) & 0x0000FFFF;
                    int py = param & 0x0000FFFF;
                    pressX = px;
                    pressY = py;

                    // softkeys?
                    if(py < 50)
                    {
                        if(px <= (TextPanel.sampleWidth<<2))
                        {
                            cycleItem(false);
                            return;
                        }
                        else if(px >= 240-(TextPanel.sampleWidth<<2))
                        {
                            cycleItem(true);
                            return;
                        }
                    }
                    // left and right side of midline?
                    else if(py < getMidY()+25 && py > (getMidY()-25))
                    {
                        // A touch within 25 pixels of the player's mid height turns toward its
                        // side and moves; when turning is locked, it falls through to a pending
                        // press.
                        dragging = false;

                        if(px < getMidX())
                        {
                            if(canSwitch)
                            {
                                setDirection((byte)4);
                                setState(3);
                                return;
                            }
                        }
                        else
                        {
                            if(canSwitch)
                            {
                                setDirection((byte)8);
                                setState(3);
                                return;
                            }
                        }
                    }
                    // A press that is not cancelled by a drag fires on release.
                    pressed = true;
                }
                break;
                // touch released
                case 3:
                    dragging = true;
                    if(pressed)
                    {
                        // This repeats the key-press firing, including the soft-key follow-up for
                        // items 10 and 11.
                        activate();
                        if(currentItem.getId() == 10 || currentItem.getId() == 11)
                        {
                            if(softKeyItem != null)
                                softKeyItem.fire();
                        }
                        pressed = false;
                    }
                    break;
                case 4:
                {
                    // passed drag threshold yet?
                    int px = (param >> 16) & 0x0000FFFF;
                    int py = param & 0x0000FFFF;
                    // Only moves of more than 10 pixels on either axis go to the pointer, and they
                    // cancel the pending tap.
                    if(Math.abs(px-pressX) > 10 || Math.abs(py-pressY) > 10)
                    {
                        currentItem.getPointer().handleInput(param, type);
                        pressed = false;
                        dragging = true;
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the special move unless the actor is hidden, already in it or ending; it needs a
     * current level, since the level is used without a null check.
     */
    public final void startSpecial()
    {
        // not in states 0, 7, 8 and 4
        if(state == 0 || state == 7 || state == 8 || state == 4)
        {
            return;
        }

        Level level = GameManager.getInstance().getTask();
        level.clearNodes();

        TileMap map = level.getMap();
        // Keeps the map x velocity and sets its y velocity to 4 for the special move.
        map.setVelocity(map.getDeltaX(), 4);

        // start special move
        setState(4);
        // The counter restarts for the 48-tick run that tick measures.
        tickCount = 0;
    }

    // paint this actor
    public final void draw(Graphics g)
    {
        // nothing to draw in state 0
        if(state == 0)
            return;

        // paint pointer and this
        currentItem.getPointer().draw(g);
        // The pointer is drawn first, so the player appears on top of it.
        super.draw(g);
    }

    // update pointer, then this
    public final void update()
    {
        // A hidden actor updates neither itself nor its pointer.
        if(state == 0) return;
        currentItem.getPointer().update();
        super.update();
    }

    // advance in current direction
    public final void advance()
    {
        // In modes 2 and 3, advancing only re-enters state 3, where tick does not move the actor.
        if(subType == 3 || subType == 2)
        {
            setState(3);
            return;
        }

        super.advance();
    }

    public final void lockInput(boolean kill)
    {
        // State 14 plays its sequence, after which tick sets state 0, which a lock still allows,
        // and shows the level's end message.
        if(kill) setState(14);
        // The lock is set after action 14, since setState rejects any nonzero action once input
        // is locked.
        inputLocked = true;
    }

    /**
     * Runs in order: wander in modes 2 and 3, fire while active, per-state logic (some states
     * return early), then the drag advance.
     */
    public final void tick()
    {
        // wander around home position
        if(subType == 3 || subType == 2)
        {
            if(state != 7 && state != 8)
            {
                // vertical wander only in mode 2
                if(subType == 2)
                {
 					// y moves one pixel per tick toward targetY. On arrival a new target is drawn:
 					// a random outcome of 0 gives 16 and moves above home, 1 gives 32 and moves
 					// below, and any other value keeps the target.
 					if(targetY == y)
					{
						int go = RandomUtil.nextInt(1);
						int distance = RandomUtil.nextRemainder(16);
						go += 1;
						go <<= 4;

						// get new destination
						switch(go)
						{
							case 16:
							targetY = (short)(homeY-distance);
							break;
							case 32:
							targetY = (short)(homeY+distance);
							break;
						}
					}
					else if(targetY > y) y++;
					else if(targetY < y) y--;
				}

				// get new destination
				if(targetX == x)
				{
					int go = RandomUtil.nextInt(1);
			    	// Horizontal wander works the same way with cases 4 and 8; the distance
			    	// argument is 8 in mode 2 and 50 in mode 3. Wandering pauses in states 7 and
			    	// 8.
			    	int distance = RandomUtil.nextRemainder(subType == 2 ? 8 : 50);
					go += 1;
					go <<= 2;
					switch(go)
					{
						case 4:
						targetX = (short)(homeX-distance);
						break;
						case 8:
						targetX = (short)(homeX+distance);
						break;
					}
				}
				else if(targetX > x) x++;
				else if(targetX < x) x--;
            }
        }
        if(isActive())
        {
            // Firing happens every tick while active, whatever the state.
            currentItem.fire();
        }

        switch(state)
        {
            case 3:
                // normal move
                if(subType == 3 || subType == 2)
                    break;
                // Steps are 8 pixels horizontally and 4 vertically. The bound is tested against
                // the position before the step: at or past 10 or 230, x is set to that bound, and
                // y is handled the same way with 0 and 320.
                if(direction == 4)
                    x = (x <= 10) ? 10 : x-8;
                else if(direction == 8)
                    x = (x >= 230) ? 230 : x+8;
                else if(direction == 16)
                    y = (y <= 0) ? 0 : y-4;
                else if(direction == 32)
                    y = (y >= 320) ? 320 : y+4;
                break;
            case 6:
                // At the end of the state 6 sequence, the player advances and re-aims; the return
                // skips the drag advance.
                if(animation.isLastFrame(sequence, frame))
                {
                    advance();
                    steerTowards(currentItem.getPointer());
                }
                return;
            case 7:
                if(subType == 2)
                {
                    // spawn effects within own bounds
                    if(tickCount < 6)
                    {
                        // For its first six ticks in mode 2, state 7 places an effect node at a
                        // random point inside bounds, read as x1, y1, x2, y2.
                        Actor effect = GameManager.getInstance().getTask().findNode(5, 4);
                        int[] bounds;
                        if(effect != null && (bounds = getBounds()) != null)
                        {
                            effect.showAt(bounds[0] + RandomUtil.nextInt(bounds[2]-bounds[0]),
                                           bounds[1] + RandomUtil.nextInt(bounds[3]-bounds[1]), level, direction);
                        }
                    }
                    tickCount++;
                }
                if(animation.isLastFrame(sequence, frame))
                {
                    // Leads through state 8 to state 0 and the end message.
                    setState(8);
                }
                return;
            case 8:
            case 9:
            case 14:
                // reset state after animation
                if(animation.isLastFrame(sequence, frame))
                {
                    setState(0);
                    Level level = GameManager.getInstance().getTask();

                    level.showEndMessage();
                }
                return;
            case 4:
            {
                tickCount++;
				Actor shot;
                // A shot spawns on one frame in four, up to 60 pixels left of the player.
                if(GameManager.getFrameCount() % 4 == 1)
                {
                    shot = GameManager.getInstance().getTask().findNode(6, 2);
                    if(shot != null)
					{
                    	int ofs = RandomUtil.nextInt(60);
                    	shot.showAt(x-ofs, y, level, direction);
					}
                }
                // special move finished
                if(((tickCount << 3) / 2) >= 12*16)
                {
                    TileMap map =
                        GameManager.getInstance().getTask().getMap();
                    map.stop(false);
                    ScreenShake.startShake(true);
                    advance();
                    tickCount = 0;
                }
                return;
            }
            default:
                break;
        }
        // keep going?
        if(dragging && !inputLocked)
        {
            // Keeps moving each tick until a key press or a midline touch clears dragging.
            advance();
        }
    }

    // set active bonuses (restores the saved mask)
    public final void setBonusFlags(short value)
    {
        // Overwrites the whole mask, unlike setBonusBit, which only adds bits.
        bonusFlags = value;
    }
}
