function twice(x) return x * 2 end
local w, h = game.getDeviceInfo()
return { w, h, host(21) + 1 }
