-- Runs after the preload: creates the player, so that New game and Continue find one.
createPlayer()

-- What every level shares: a level script calls startLevel, sets its scene, then nextWave().

ANIM = "actor.xani"
-- Where enemy attacks fire: frame 0 of the attack, 20 above the actor, shot subtype 0, aimed
-- near the player.
FIRE = { frame = 0, y = -20, shot = 0, aim = 1 }

local WHITE = "\\c000000FFFFFF"
local player
local alive        -- the enemies of the wave still standing
local left         -- how many
local wave
local waves
local task
local reward
local window = nil

-- Creates an enemy of the current wave; commands (or nil) is its command list, run every 4 s.
function enemy(t, commands)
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

-- A command list: walk to (a, y), fire once, walk to (b, y), fire once.
function patrol(a, b, y)
  return { { 5, a, y, 0 }, { 2, 1 }, { 5, b, y, 0 }, { 2, 1 } }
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

-- The map, the player at full health, the pools and the level's task (id levelTask). levelWaves[n]
-- creates wave n (it is given the wave window); won() gives the rewards of a win.
function startLevel(levelTask, levelWaves, won)
  task = levelTask
  waves = levelWaves
  reward = won
  alive = {}
  left = 0
  wave = 0
  window = nil
  game.loadSound("silence.mid")
  game.loadMap("black.map", false, 0, false, nil)
  player = game.createActor({ MainActor = true, animation = ANIM, Hp = game.getPlayerInfo().maxHp,
    x = 120, y = 290, z = 0, visable = true })
  -- Pools: nodes out of play that the actors themselves claim for shots (type 2), explosions and
  -- debris (5), smoke (6) and stand-ins (0, 3). One createActor call a node, so that each node's
  -- animation is loaded once for the one release that Level.release gives it.
  local counts = { 2, 0, 10, 1, 0, 12, 6 }
  for actortype = 0, 6 do
    for i = 1, counts[actortype + 1] do
      game.createActor({ actortype = actortype, animation = ANIM })
    end
  end
  if taskStatus(task) ~= 1 then
    game.setTask(task, 0, 0, true)
  end
end

-- Shows "Wave n of m" and creates the next wave; after the last one, the level is won.
function nextWave()
  wave = wave + 1
  if wave > #waves then
    reward()
    game.setTask(task, 1, 0, true)
    game.gameOver(true)
    return
  end
  if window ~= nil then
    game.removeComponent(window)
  end
  window = game.addComponent({ x = 120, y = 4, width = 240, height = 20, win_type = 4,
    win = WHITE .. "Wave " .. wave .. " of " .. #waves, align = 1 })
  waves[wave](window)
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
      nextWave()
    end
  end
end
