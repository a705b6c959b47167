-- t comes from Java with t[0] and t[2] put by int key.
function fill(t)
  t[1] = t[0] + t[2]
  t[3] = "three"
  t.name = "x"
  local big = {}
  for i = 1, 120 do big[i] = i * i end
  local list = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
    26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
    51, 52, 53, 54, 55, n = "named" }
  t[4] = { #big, big[120], #list, list[55], list.n, #t }
end
