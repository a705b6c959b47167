-- Runs after the preload: creates the player, so that New game and Continue find one.
createPlayer()
