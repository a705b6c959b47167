/*
 * Two-channel music player over the MMAPI, with the channel chosen by game state. Each channel
 * holds a URI, a format code and a Player. play(uri) reloads a channel only when its URI changes
 * or it has no player, then starts it looping if music is on. Starting a channel stops whichever
 * one was active, and activeIndex records the playing channel (-1 for none). One shared volume is
 * re-applied on every start, while stop and setVolume act on the active channel.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private int activeIndex = -1;

	// 0 = MIDI, 1 = AMR, 2 = MP3, 3 = WAV, 4 = 3GP
	private byte[] types;

	private Player[] players;
	
	private String[] uris;

	private int volume;

	public SoundPlayer() {
		this.players = new Player[2];
		this.types = new byte[2];
		this.uris = new String[2];
	}

	public final void play(String uri) {
		// channel 1 is used while the game is in state 1, channel 0 otherwise
		int idx = 0;
		GameManager gm;
		if ((gm = GameManager.getInstance()).getState() == GameManager.STATE_RUNNING_GAME) {
			idx = 1;
		}

		// A URI with no recognised extension keeps the channel's previous format code.
		if (this.uris[idx] == null || !this.uris[idx].equals(uri)
				|| this.players[idx] == null) {
			this.uris[idx] = uri;

			String tmpuri = uri.toLowerCase();
			if (tmpuri.endsWith(".mid")) {
				types[idx] = 0;
			} else if (tmpuri.endsWith(".wav")) {
				types[idx] = 3;
			} else if (tmpuri.endsWith(".amr")) {
				types[idx] = 1;
			} else if (tmpuri.endsWith(".mp3")) {
				types[idx] = 2;
			} else if (tmpuri.endsWith(".3gp")) {
				types[idx] = 4;
			}

			loadPlayer(idx);
		}

		if (gm.isMusicOn()) {
			play(true);
		}
	}

	public final void play(boolean hardLoop) {
		int idx = 0;
		GameManager gm;
		if ((gm = GameManager.getInstance()).getState() == GameManager.STATE_RUNNING_GAME) {
			idx = 1;
		}
		
		// A channel whose earlier player creation failed has no player, so loading is retried
		// here.
		if (this.players[idx] == null) {
			loadPlayer(idx);
		}

		Player p;
		if ((p = this.players[idx]) != null) {

			try {
				switch (types[idx]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// An already active channel is not restarted, so repeated calls do not rewind
					// the track. Errors from stop or start are swallowed and leave activeIndex
					// unchanged.
					if (activeIndex != idx) {
						if (activeIndex != -1 && this.players[activeIndex] != null) {
							this.players[activeIndex].stop();
						}

						// always loops endlessly; the flag is not consulted
						p.setLoopCount(-1);
						p.start();
						activeIndex = idx;
					}
					break;
				}
			} catch (Exception e) {
			}
		}

		// The first start sets level 50, then stores what the control reports. If that read fails
		// it stores -1, so the next start sets 50 again.
		if (this.volume <= 0) {
			applyVolume(idx, 50);
			this.volume = readVolume(idx);
		} else {
			applyVolume(idx, this.volume);
		}
	}

	private void loadPlayer(int idx) {
		// Acts only for a non-empty URI; the whole resource is read into memory before a player is
		// built on it.
		if (this.uris != null && idx < this.uris.length
				&& this.uris[idx] != null && !this.uris[idx].equals("")) {
			Player sclip = null;

			InputStream stream;
			stream = new ByteArrayInputStream(ResourceCache.getInstance()
					.readBytes(this.uris[idx]));
			// The old player is stopped and closed before it is replaced. activeIndex is cleared
			// only when this channel was the active one.
			if (this.players[idx] != null) {
				try {
					switch (types[idx]) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.players[idx].stop();
						this.players[idx].close();
					break;
					}
					this.players[idx] = null;
					if (this.activeIndex == idx) {
						this.activeIndex = -1;
					}
				} catch (Exception e) {
					System.out.println("ERROR: Al descargar sonido..."+ e.getMessage());
				}
			}

			try {
				Player player;

				// MIDI players are realized immediately and 3GP after the optional prefetch; the
				// others are left for start to realize.
				switch (types[idx]) {
				case 0:
					player = Manager.createPlayer(stream, "audio/midi");
					sclip = player;
					sclip.realize();
					this.players[idx] = player;
				break;
				case 1:
					player = Manager.createPlayer(stream, "audio/amr");
					this.players[idx] = player;
					sclip = player;
				break;
				case 2:
					player = Manager.createPlayer(stream, "audio/mp3");
					this.players[idx] = player;
					sclip = player;
				break;
				case 3:
					player = Manager.createPlayer(stream, "audio/x-wav");
					this.players[idx] = player;
					sclip = player;
				break;
				case 4:
					player = Manager.createPlayer(stream, "video/3gpp");
					this.players[idx] = player;
					sclip = player;
				break;
				}

				// An absent property counts as no mixing.
				if ("true".equals(System.getProperty("supports.mixing"))) {
					sclip.prefetch();
				}

				if (types[idx] == 4) {
					sclip.realize();
				}
			} catch (Exception e) {
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public final int getVolume() {
		return this.volume;
	}

	public final int setVolume(int level) {
		// With no active channel, the index -1 fails inside applyVolume, which returns 0, but the
		// level is still stored and applied at the next start.
		return this.applyVolume(this.activeIndex, level);
	}

	public final int getActiveIndex() {
		return this.activeIndex;
	}

	private int readVolume(int idx) {
		try {
			return ((VolumeControl) this.players[idx].getControl("VolumeControl"))
					.getLevel();
		} catch (Exception e) {
		}
		return -1;
	}

	private int applyVolume(int idx, int level) {
		// A negative level stores 0 without touching any player. Otherwise the result is the level
		// the volume control reports.
		if (level < 0) {
			this.volume = 0;
			return 0;
		}

		try {
			this.volume = level;
			return ((VolumeControl) this.players[idx].getControl("VolumeControl"))
					.setLevel(level);
		} catch (Exception x) {
			System.out.println("Error haciendo mute:" + x.getMessage());
			return 0;
		}
	}

	public final void stop() {
		if (this.activeIndex == -1) {
			return;
		}

		// A player that has already stopped by itself only has the active index cleared.
		if (!isStarted(this.activeIndex)) {
			this.activeIndex = -1;
			return;
		}

		if (this.players[this.activeIndex] != null) {
			try {
				switch (types[this.activeIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					this.players[this.activeIndex].stop();
					this.activeIndex = -1;
				break;
				}
			} catch (Exception e) {
				System.out.println("ERROR: Al detener sonido..."+ e.getMessage());
			}
		}
	}

	private boolean isStarted(int idx) {
		try {
			return this.players[idx].getState() == Player.STARTED;
		} catch (Exception e) {
			return false;
		}
	}
}
