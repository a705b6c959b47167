-- The string table. GameManager.getString(k) returns entry k; every key the Java code asks
-- for is here, and the array has no holes.
return {
  -- 1: a sample character; its width is the text margin and the soft-key tap width unit
  "W",
  -- 2: a weapon fired with no ammo left
  "Out of ammo!",
  -- 3-19: rank names for tiers 0-16
  "Private",
  "Private First Class",
  "Corporal",
  "Sergeant",
  "Staff Sergeant",
  "Sergeant First Class",
  "Master Sergeant",
  "Sergeant Major",
  "Second Lieutenant",
  "First Lieutenant",
  "Captain",
  "Major",
  "Lieutenant Colonel",
  "Colonel",
  "Brigadier General",
  "Major General",
  "General",
  -- 20: health below 20
  "Warning: health low!",
  -- 21: the chosen weapon has no ammo
  "This weapon has no ammo.",
  -- 22-26: game menu tabs
  "Shop",
  "Weapons",
  "Tasks",
  "Honours",
  "Status",
  -- 27-36: the status page, around the player's numbers
  "Health: ",
  " / ",
  "\nEnergy: ",
  " / ",
  "\nRank: ",
  "\nRank level: ",
  "\nScore: ",
  "\nScore spent: ",
  "\nMaps open: ",
  "\nWeapons owned: ",
  -- 37-47: shop and weapon messages
  "Not enough score to buy this.",
  "You do not own this weapon yet.",
  "This item works by itself; it cannot be equipped.",
  "This weapon can only be used on a gun mount.",
  "Weapon equipped.",
  "Only the mounted gun can be used here.",
  "Bought.",
  "Your health is already full.",
  "Your energy is already full.",
  "You already own this weapon.",
  "You can buy this only once.",
  -- 48: not used
  "",
  -- 49-50: the two buttons of a question
  "Yes",
  "No",
  -- 51-57: game menu labels
  "Back",
  "Buy",
  "Equip",
  "Score: ",
  "(not owned) ",
  "Earned",
  "Not yet",
  -- 58-69: the level results, around the player's numbers
  "Soldiers defeated: ",
  "Aircraft shot down: ",
  "Vehicles destroyed: ",
  "Bunkers destroyed: ",
  "Score gained: ",
  "Score spent: ",
  "\nPromoted to: ",
  "\n\nItems:",
  "\n\nHonours:",
  "\n",
  "\n",
  " points\n",
  -- 70-72: results title (win, loss) and prompt
  "Victory!",
  "Defeat",
  "Press OK to continue",
  -- 73-75: main and pause menu questions
  "A saved game exists. Start a new game and lose it?",
  "Leave this level and go back to the main menu?",
  "There is no saved game.",
  -- 76-77: soft-key labels over the map and a level (game menu, pause menu)
  "Menu",
  "Pause",
  -- 78: the exit screen's question
  "Save and quit the game?"
}
