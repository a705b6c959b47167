-- Called with (7, -7, true) from Java: the numbers are new Long objects.
local a, b, yes = ...
return {
  a + b, a - 10, a * b, a / 2, b / 2, a % 3, b % 3, a % -3, 2 ^ a, -a,
  a == 7, yes == true, a < 8, b <= -8, "abc" < "abd", a ~= b,
  "n=" .. a .. ":" .. b, #"four", 7 / 2
}
