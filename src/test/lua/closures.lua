local function counter()
  local n = 0
  return function() n = n + 1 return n end, function() return n end
end
local inc, get = counter()
local inc2 = counter()
inc() inc() inc2()
local fs = {}
for i = 1, 3 do fs[i] = function() return i * 10 end end
local function pack(...) return { ... } end
local function rest(first, ...)
  local a, b = ...
  return first, b, #pack(...)
end
local r1, r2, r3 = rest(1, 2, 3, 4)
return { get(), inc2(), fs[1]() + fs[3](), r1, r2, r3, #pack(), #pack(rest(5, 6, 7)) }
