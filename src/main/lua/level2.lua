-- Level 2, The Valley: two vehicles and two soldiers, then a plane and a bunker.
startLevel(1, {
  function(window)
    for i = 0, 1 do
      local x = 60 + i * 120
      -- vehicles: drive left and right, firing once at each end
      enemy({ actortype = 3, subclass = 0, x = x, y = 200, MaxHp = 8, Hp = 8, fire = FIRE, drop = 2, drop_prob = 50 },
        patrol(x - 40, x + 40, 200))
      -- soldiers behind them
      enemy({ actortype = 0, subclass = 0, x = x, y = 110, MaxHp = 3, Hp = 3, fire = FIRE },
        patrol(x + 20, x - 20, 120))
    end
  end,
  function(window)
    game.setWinEffect(window, 4)
    game.awardPlayer({ hp = 20, mp = 20 })
    game.tip({ x = 20, y = 120, tip = "Well done! Now the plane and the bunker.", color = 0xFFFFFF })
    enemy({ actortype = 4, subclass = 0, x = 220, y = 50, MaxHp = 6, Hp = 6, fire = FIRE },
      patrol(20, 220, 50))
    enemy({ actortype = 1, subclass = 0, Smoke = 1, Fragment = 6, x = 60, y = 170, MaxHp = 10, Hp = 10 }, nil)
    enemy({ actortype = 3, subclass = 0, x = 180, y = 220, MaxHp = 8, Hp = 8, fire = FIRE },
      patrol(140, 200, 220))
  end
}, function()
  game.awardPlayer({ exp = 200, maxHp = 10, item = { 71 } })
end)
game.sceneEffect({ effect = 3, color = 0xFFFFFF, frequence = 30 })
game.dialog({ Height = 100, dialog = {
  { name = "Commander", content = "Vehicles are coming through the valley. Stop them, then watch the sky." } } })
nextWave()
