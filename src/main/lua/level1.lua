-- Level 1, The Outpost: three soldiers, then a bunker and a plane. Winning opens level 2.
local ANIM = "actor.xani"
local WHITE = "\\c000000FFFFFF"

game.loadSound("silence.mid")
game.loadMap("black.map", false, 0, false, nil)

-- The player, at full health.
local player = game.createActor({ MainActor = true, animation = ANIM, Hp = game.getPlayerInfo().maxHp,
  x = 120, y = 290, z = 0, visable = true })

-- Pools: nodes out of play that the actors themselves claim for shots (type 2), explosions and
-- debris (5), smoke (6) and stand-ins (0, 3). One createActor call a node, so that each node's
-- animation is loaded once for the one release that Level.release gives it.
local function pool(actortype, count)
  for i = 1, count do
    game.createActor({ actortype = actortype, animation = ANIM })
  end
end
pool(0, 2)
pool(2, 10)
pool(3, 1)
pool(5, 12)
pool(6, 6)

-- Where enemy attacks fire: frame 0 of the attack, 20 above the actor, shot subtype 0, aimed
-- near the player.
local FIRE = { frame = 0, y = -20, shot = 0, aim = 1 }

local alive = {}   -- the enemies of the wave still standing
local left = 0     -- how many
local wave = 1
local window = nil

local function enemy(t, commands)
  t.animation = ANIM
  t.z = 0
  t.visable = true
  local actor = game.createActor(t)
  if commands ~= nil then
    game.setCommand(actor, commands)
    game.scheduleCommand(actor, 4000, 0)
  end
  alive[actor] = true
  left = left + 1
end

local function showWave(text)
  if window ~= nil then
    game.removeComponent(window)
  end
  window = game.addComponent({ x = 120, y = 4, width = 240, height = 20, win_type = 4, win = WHITE .. text, align = 1 })
end

-- The status of task id, or -1 when it was never set.
local function taskStatus(id)
  local tasks = game.getTasks()
  if tasks == nil then
    return -1
  end
  local i = 0
  while tasks[i] ~= nil do
    if tasks[i].id == id then
      return tasks[i].status
    end
    i = i + 1
  end
  return -1
end

local function wave1()
  showWave("Wave 1 of 2")
  for i = 0, 2 do
    local x = 40 + i * 80
    -- soldiers: walk left and right, firing once at each end
    enemy({ actortype = 0, subclass = 0, x = x, y = 120, MaxHp = 3, Hp = 3, fire = FIRE, drop = 1, drop_prob = 30 },
      { { 5, x - 20, 140, 0 }, { 2, 1 }, { 5, x + 20, 140, 0 }, { 2, 1 } })
  end
end

local function wave2()
  showWave("Wave 2 of 2")
  game.awardPlayer({ hp = 20 })
  game.tip({ x = 20, y = 120, tip = "Wave 1 cleared! A bunker and a plane are next.", color = 0xFFFFFF })
  -- a bunker: smoke (type 6, subtype 0) while it burns, debris (type 5, subtype 6) at the end
  enemy({ actortype = 1, subclass = 0, Smoke = 0, Fragment = 6, x = 120, y = 170, MaxHp = 10, Hp = 10 }, nil)
  -- a plane: flies across, firing at each end
  enemy({ actortype = 4, subclass = 0, x = 20, y = 60, MaxHp = 6, Hp = 6, fire = FIRE },
    { { 5, 220, 60, 0 }, { 2, 1 }, { 5, 20, 60, 0 }, { 2, 1 } })
end

local function win()
  game.awardPlayer({ exp = 100, item = { 21, 70 } })
  game.setTask(0, 1, 0, true)
  game.gameOver(true)
end

-- evt 2: an actor entered state b (7 = dying, 0 = gone; the player's 8/9 = dead); evt 3: left
-- state b; evt 9: input.
function event(evt, a, b)
  if evt ~= 2 then
    return
  end
  if a == player then
    if b == 8 or b == 9 then
      game.gameOver(false)
    end
  elseif alive[a] and (b == 7 or b == 0) then
    alive[a] = nil
    left = left - 1
    if left == 0 then
      wave = wave + 1
      if wave == 2 then
        wave2()
      else
        win()
      end
    end
  end
end

if taskStatus(0) ~= 1 then
  game.setTask(0, 0, 0, true)
end
game.sceneEffect({ effect = 2, color = 0x6688CC, frequence = 20 })
game.dialog({ Animation = ANIM, Height = 100, dialog = {
  { Head_id = 0, Head_align = 4, name = "Commander",
    content = "Soldiers are attacking the outpost. Aim with the arrow keys and press 5 to fire." },
  { Head_id = 1, Head_align = 8, name = "You", content = "Understood. Holding the outpost." } } })
wave1()
