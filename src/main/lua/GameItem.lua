-- Items (Item.fromId): id, name, desc, add = amount, cost = price in score, actid = sequence
-- of animation_file. Ids 0-6: ammo for weapon 10+id; 10-17: weapons; 20-35: map unlocks
-- (20 = level 1, 21 = level 2); 50: health; 51: energy; 60-63: score; 70-79: honours.
ITEMS = {
  animation_file = "item.xani",
  { id = 1, name = "Machine gun ammo", desc = "50 rounds for the machine gun.", add = 50, cost = 20, actid = 0 },
  { id = 2, name = "Grenades", desc = "5 grenades.", add = 5, cost = 20, actid = 0 },
  { id = 10, name = "Rifle", desc = "Your rifle. It never runs out of ammo.", add = 0, cost = 0, actid = 0 },
  { id = 11, name = "Machine gun", desc = "Fires three rounds at a time.", add = 0, cost = 50, actid = 0 },
  { id = 12, name = "Grenade", desc = "Thrown where you aim.", add = 0, cost = 80, actid = 0 },
  { id = 13, name = "Medic", desc = "Goes along with your rifle or machine gun.", add = 0, cost = 80, actid = 0 },
  { id = 14, name = "Sniper rifle", desc = "Slow but strong.", add = 0, cost = 100, actid = 0 },
  { id = 15, name = "Rocket launcher", desc = "Very slow and very strong.", add = 0, cost = 150, actid = 0 },
  { id = 16, name = "Mine", desc = "Laid where you aim.", add = 0, cost = 100, actid = 0 },
  { id = 17, name = "Mounted gun", desc = "The gun on a gun mount.", add = 0, cost = 0, actid = 0 },
  { id = 20, name = "Map: The Outpost", desc = "Opens level 1.", add = 0, cost = 0, actid = 0 },
  { id = 21, name = "Map: The Valley", desc = "Opens level 2.", add = 0, cost = 0, actid = 0 },
  { id = 50, name = "Medkit", desc = "Restores 50 health.", add = 50, cost = 30, actid = 0 },
  { id = 51, name = "Energy pack", desc = "Restores 50 energy.", add = 50, cost = 30, actid = 0 },
  { id = 60, name = "Bonus", desc = "100 points.", add = 100, cost = 0, actid = 0 },
  { id = 70, name = "First victory", desc = "Win level 1.", add = 0, cost = 0, actid = 0 },
  { id = 71, name = "Veteran", desc = "Win level 2.", add = 0, cost = 0, actid = 0 }
}

-- The shop (item ids).
GAME_SHOP = { 1, 2, 11, 12, 50, 51 }

-- The honours (item ids of 70 and above).
GAME_HONOR = { 70, 71 }
