-- Tasks. GAME_TASKS[id + 1] describes the task that game.setTask(id, status, param, show)
-- records; the status entry whose first value equals status gives the text shown.
GAME_TASKS = {
  { name = "Hold the outpost", status = { { 0, "Defeat every enemy wave in level 1." }, { 1, "Done: the outpost is safe." } } },
  { name = "Take the valley", status = { { 0, "Defeat every enemy wave in level 2." }, { 1, "Done: the valley is ours." } } }
}
