-- Level 2, The Valley: two vehicles and two soldiers, then a plane and a bunker.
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
  for i = 0, 1 do
    local x = 60 + i * 120
    -- vehicles: drive left and right, firing once at each end
    enemy({ actortype = 3, subclass = 0, x = x, y = 200, MaxHp = 8, Hp = 8, fire = FIRE, drop = 2, drop_prob = 50 },
      { { 5, x - 40, 200, 0 }, { 2, 1 }, { 5, x + 40, 200, 0 }, { 2, 1 } })
    -- soldiers behind them
    enemy({ actortype = 0, subclass = 0, x = x, y = 110, MaxHp = 3, Hp = 3, fire = FIRE },
      { { 5, x + 20, 120, 0 }, { 2, 1 }, { 5, x - 20, 120, 0 }, { 2, 1 } })
  end
end

local function wave2()
  showWave("Wave 2 of 2")
  game.setWinEffect(window, 4)
  game.awardPlayer({ hp = 20, mp = 20 })
  game.tip({ x = 20, y = 120, tip = "Well done! Now the plane and the bunker.", color = 0xFFFFFF })
  enemy({ actortype = 4, subclass = 0, x = 220, y = 50, MaxHp = 6, Hp = 6, fire = FIRE },
    { { 5, 20, 50, 0 }, { 2, 1 }, { 5, 220, 50, 0 }, { 2, 1 } })
  enemy({ actortype = 1, subclass = 0, Smoke = 1, Fragment = 6, x = 60, y = 170, MaxHp = 10, Hp = 10 }, nil)
  enemy({ actortype = 3, subclass = 0, x = 180, y = 220, MaxHp = 8, Hp = 8, fire = FIRE },
    { { 5, 140, 220, 0 }, { 2, 1 }, { 5, 200, 220, 0 }, { 2, 1 } })
end

local function win()
  game.awardPlayer({ exp = 200, maxHp = 10, item = { 71 } })
  game.setTask(1, 1, 0, true)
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

if taskStatus(1) ~= 1 then
  game.setTask(1, 0, 0, true)
end
game.sceneEffect({ effect = 3, color = 0xFFFFFF, frequence = 30 })
game.dialog({ Height = 100, dialog = {
  { name = "Commander", content = "Vehicles are coming through the valley. Stop them, then watch the sky." } } })
wave1()
