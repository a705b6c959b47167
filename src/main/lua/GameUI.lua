-- The screens' layouts, the title, the map and the player. Runs first, at start-up.

-- Text of a WindowPanel (win_type 4) is drawn in black unless it starts with a colour code
-- \cOOOOOOFFFFFF (outline, fill; outline 000000 = none).
local WHITE = "\\c000000FFFFFF"

-- Adds a line of white text to a scene; align 0 left, 1 centred, 8 right of x.
local function text(scene, x, y, s, align)
  game.addComponent(scene, { x = x, y = y, width = 240, height = 20, win_type = 4, win = WHITE .. s, align = align })
end

-- Resources loaded by the preload bar, one a frame.
GAME_PRELOAD = { "Menu.xani", "Focus.xani", "Cloud.xani", "actor.xani", "item.xani", "blank.xmod", "BackGround.png" }

-- Start-up: the intro (one picture), then, after the sound question and the preload bar, the
-- title picture with a blinking caption.
game.loadSound("silence.mid")
game.loadTitle({ "BackGround.png" }, { "BackGround.png" },
  { x = 120, y = 200, color = 0xFFFFFF, name = "Press any key", align = 17 })

-- The pause screen shown when the phone interrupts the game (PauseScreen).
function gamePause(screen)
  text(screen, 120, 140, "Paused", 1)
  text(screen, 232, 302, "Continue", 8)
end

-- Every loading bar: the bar's place and colour.
function gameLoad(bar)
  text(bar, 120, 276, "Loading...", 1)
  return { x = 20, y = 300, width = 200, height = 6, color = 0xFFFFFF }
end

-- Mode 0: the main menu; mode 1: the pause menu. Rows are in the order the Java code expects.
function gameMenu(screen, mode)
  local menu
  if mode == 0 then
    text(screen, 120, 50, "Main menu", 1)
    menu = {
      { name = "New game", barid = 0, selected = 0 },
      { name = "Continue", barid = 0, selected = 0 },
      { name = "Sound", barid = 0, selected = 0 },
      { name = "Help", barid = 0, selected = 0 },
      { name = "About", barid = 0, selected = 0 },
      { name = "Exit", barid = 0, selected = 0 }
    }
  else
    text(screen, 120, 50, "Paused", 1)
    menu = {
      { name = "Resume", barid = 0, selected = 0 },
      { name = "Sound", barid = 0, selected = 0 },
      { name = "Help", barid = 0, selected = 0 },
      { name = "Main menu", barid = 0, selected = 0 },
      { name = "Exit", barid = 0, selected = 0 }
    }
  end
  menu.x = 120
  menu.y = 100
  menu.height = 24
  menu.bartype = 0
  menu.bar = 0
  menu.ItemColor = 0xC0C0C0
  menu.ItemChoseColor = 0xFFCC00
  menu.align = 1
  return menu
end

-- Mode 0: the question at start-up (left soft key = yes); mode 1: the volume (five bars), drawn
-- over the menu that opened it, below that menu's rows.
function gameSound(screen, mode)
  if mode == 0 then
    text(screen, 120, 140, "Play sound?", 1)
    text(screen, 8, 302, "Yes", 0)
    text(screen, 232, 302, "No", 8)
    return nil
  end
  text(screen, 8, 262, "Volume", 0)
  text(screen, 120, 282, "Left / right, then OK", 1)
  return { x = 70, y = 264, UIType = 0, UI = 0, width = 20, height = 10, increase = 6,
    color = 0x404040, fillColor = 0x00CC00 }
end

local SCROLL_BAR = { scrollbar_type = 0, scrollbar = 0x808080, scroll = 4,
  cursor_type = 0, cursor = 0xFFFFFF, cursor_id = 0 }

function gameHelp(screen, panel)
  text(screen, 120, 10, "Help", 1)
  text(screen, 232, 302, "Back", 8)
  return { x = 12, y = 36, width = 190, height = 250, align = 4, scroll_bar = SCROLL_BAR,
    content = WHITE .. "Aim with the arrow keys or 2, 4, 6 and 8, or by dragging on the screen. Press 5 or fire to shoot. "
      .. "Press 1 and 3 to move left and right, 7 and 9 to change weapon.\n\n"
      .. "Left soft key: the game menu (shop, weapons, tasks, honours, status).\n"
      .. "Right soft key: the pause menu.\n\n"
      .. "Defeat every wave of enemies to win a level. Winning a level opens the next one on the map. "
      .. "Defeated enemies give score, which buys weapons, ammo and medkits in the shop." }
end

function gameAbout(screen, panel)
  text(screen, 120, 10, "About", 1)
  text(screen, 232, 302, "Back", 8)
  return { x = 12, y = 36, width = 190, height = 250, align = 4, scroll_bar = SCROLL_BAR,
    content = WHITE .. "A MIDP 2.0 phone game.\n\nThe pictures and sounds are blank placeholders." }
end

-- The level-select map: node ids 0..n-1 are levels 1..n. Node n is shown when it is open or when
-- the player has unlock item 20+n (bit n of the unlock bits).
function gameMap(screen)
  local nodes = {
    point_file = "blank.xmod", selected_id = 0,
    { id = 0, name = "Level 1\nThe Outpost", x = 70, y = 220, open_id = 0, close_id = 0, open = true },
    { id = 1, name = "Level 2\nThe Valley", x = 170, y = 120, open_id = 0, close_id = 0, open = game.isHaveMap(21) }
  }
  local links = { { 0, 1 } }
  return { nodes, links }
end

local toldStart = false
local toldLevel2 = false

-- Called with -1 when the map opens and with the node index when a node is chosen.
function taskCheck(scene, index)
  if index < 0 then
    if game.isHaveMap(21) then
      if not toldLevel2 then
        toldLevel2 = true
        game.tip(scene, { x = 20, y = 120, tip = "Level 2 is open. Select it and press OK.", color = 0xFFFFFF })
      end
    elseif not toldStart then
      toldStart = true
      game.dialog(scene, { Height = 100, dialog = {
        { name = "Commander", content = "Enemies are closing in. Select level 1 and press OK to start." } } })
    end
    return
  end
  if index == 0 or game.isHaveMap(20 + index) then
    game.enterGame(index)
  else
    game.tip(scene, { x = 20, y = 120, tip = "Win the previous level to open this one.", color = 0xFFFFFF })
  end
end

-- Creates the player (New game; also run once by global.lua at start-up). Subclass 0 is the
-- player's walking mode.
function createPlayer()
  game.createActor({ MainActor = true, actortype = 7, subclass = 0, animation = "actor.xani",
    MaxHp = 100, Hp = 100, MaxMp = 100, Mp = 100 })
end
