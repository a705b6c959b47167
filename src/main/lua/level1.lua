-- Level 1, The Outpost: three soldiers, then a bunker and a plane. Winning opens level 2.
startLevel(0, {
  function(window)
    for i = 0, 2 do
      local x = 40 + i * 80
      -- soldiers: walk left and right, firing once at each end
      enemy({ actortype = 0, subclass = 0, x = x, y = 120, MaxHp = 3, Hp = 3, fire = FIRE, drop = 1, drop_prob = 30 },
        patrol(x - 20, x + 20, 140))
    end
  end,
  function(window)
    game.awardPlayer({ hp = 20 })
    game.tip({ x = 20, y = 120, tip = "Wave 1 cleared! A bunker and a plane are next.", color = 0xFFFFFF })
    -- a bunker: smoke (type 6, subtype 0) while it burns, debris (type 5, subtype 6) at the end
    enemy({ actortype = 1, subclass = 0, Smoke = 0, Fragment = 6, x = 120, y = 170, MaxHp = 10, Hp = 10 }, nil)
    -- a plane: flies across, firing at each end
    enemy({ actortype = 4, subclass = 0, x = 20, y = 60, MaxHp = 6, Hp = 6, fire = FIRE },
      patrol(220, 20, 60))
  end
}, function()
  game.awardPlayer({ exp = 100, item = { 21, 70 } })
end)
game.sceneEffect({ effect = 2, color = 0x6688CC, frequence = 20 })
game.dialog({ Animation = ANIM, Height = 100, dialog = {
  { Head_id = 0, Head_align = 4, name = "Commander",
    content = "Soldiers are attacking the outpost. Aim with the arrow keys and press 5 to fire." },
  { Head_id = 1, Head_align = 8, name = "You", content = "Understood. Holding the outpost." } } })
nextWave()
