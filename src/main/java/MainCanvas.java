/*
 * Owns the MIDP game canvas and the static handles to the managers the rest of the program reads.
 * The constructor goes full screen, builds the managers, shows the canvas and starts a thread in
 * run(). run() calls renderFrame about every 55 ms, which stores the Graphics, times the frame and
 * updates the game manager. Key presses and releases become bitmask actions for keyInput.
 * showNotify and hideNotify restore or pause the current screen as visibility changes. The other
 * static helpers read bytes, make pseudo-random numbers and build or free caches.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
	private static boolean running = true;
	private static long frameSeed;
	public static GloftMD3D midlet;
	
	public static Graphics currentGraphics;
	public static GameManager gameManager;
	public static SoundManager soundManager;
	public static PlayerData playerData;
	public static MenuCache menuCache;
	public static KeyInput keyInput;
	public static SoundPlayer soundPlayer;
	public static Scoreboard scoreboard;
	public static ObjectCache objectCache;
	public static BitmapPool bitmapPool;
	public static UiBuilder uiBuilder;
	public static Utilities utilities;
	public static ScreenInfo screenInfo;
	public static DataStore dataStore;
	public static MediaPlayer mediaPlayer;
	public static FontSet fonts;
	public static boolean needsRefresh = true;
	public static boolean canvasVisible = true;
	public static boolean cheatUnlocked = false;
	public static Resources resources;
	public static String lastText = "";
	public static int frameCount;
	public static long lastFrameTime = 1L;
	public static long previousFrameTime;
	public static int frameDuration;
	public long frameStart;

	public MainCanvas(GloftMD3D app) {
		super(false);
		this.setFullScreenMode(true);
		midlet = app;
		// The managers are built before setCurrent, so they exist before the canvas can be shown;
		// showNotify reads soundManager without a null check.
		initManagers();
		Display.getDisplay(midlet).setCurrent(this);
		int width = this.getWidth();
		int height = this.getHeight();

		// Built after going full screen and becoming current, from the size the canvas then
		// reports.
		screenInfo = new ScreenInfo(width, height);
		Thread loop = new Thread(this);
		loop.start();
	}

	// Destroys the MIDlet and releases its reference
	public static void shutdown() {
		// midlet must be non-null on entry, since destroyApp is called before the field is
		// cleared.
		midlet.destroyApp(true);
		midlet = null;
	}

	public static void resumeGame() {
		gameManager.reset();
	}

	// Creates all singleton manager instances (called once at startup)
	private static void initManagers() {
		resources = new Resources();
		Resources.init();
		objectCache = new ObjectCache();
		soundPlayer = new SoundPlayer();
		soundPlayer.reload();
		soundManager = new SoundManager();
		gameManager = new GameManager();
		keyInput = new KeyInput();
		gameManager.getRenderer();
	}

	// The main game loop: renders frames at ~18 FPS while running flag is true
	public final void run() {	
		try {
			while (running) {
				frameStart = System.currentTimeMillis();
				Thread.yield();
				MainCanvas.renderFrame(this.getGraphics());
				this.flushGraphics();
				// wait until at least 55 ms have passed (about 18 FPS)
				while (System.currentTimeMillis() - frameStart < 55L) {
					Thread.yield();
				}
			}

			// if running = false, destroy app = exit the game
			midlet.destroyApp(true);
			midlet = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Top-level frame callback called by run(): sets graphics context and ticks game manager
	private static void renderFrame(Graphics graphics) {
		currentGraphics = graphics;
		++frameCount;
		previousFrameTime = lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		// Milliseconds between this frame's start and the previous one.
		frameDuration = (int) (lastFrameTime - previousFrameTime);
		gameManager.update();
		// Cleared after every update; showNotify and visible screens set it again.
		canvasVisible = false;
	}

	public static int readShort(byte[] data, int offset) {
		// Two bytes, the first as the low part; 16 and 2 give 16 + 512 = 528.
		return (data[offset] & 255) + (data[offset + 1] << 8);
	}

	public static int readInt(byte[] data, int offset) {
		// Four bytes, the first most significant, each masked to 0..255; 0, 0, 1, 2 give 258. The
		// byte order is the reverse of readShort.
		return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16| (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
	}

	private static int randomInRange(int min, int max) {
		// Incrementing max makes the upper bound inclusive. An empty or inverted range returns min
		// without advancing the seed.
		if (++max <= min) {
			return min;
		}
		// linear congruential generator
		frameSeed = (frameSeed * 59050L + 177148L) % 14348907L;
		return (int) frameSeed % (max - min) + min;
	}

	public static FontSet getFonts() {
		if (fonts == null) {
			fonts = new FontSet();
		}
		return fonts;
	}

	public static String getString(int id) {
		return Resources.getString(id);
	}

	// Maps a raw J2ME key code to an input bitmask, or 0 if unmapped
	private static int keyToAction(int keyCode) {
		// Unmapped codes give 0. KEY_NUM0 to KEY_NUM9 (48–57) map to bits 0–9, KEY_POUND and
		// KEY_STAR to bits 10 and 11, and the negative codes to bits 14, 15 and 17–21.
		int action = 0;
		switch (keyCode) {
		case -1:
			action = 131072;
			break;
		case -2:
			action = 1048576;
			break;
		case -3:
			action = 262144;
			break;
		case -4:
			action = 524288;
			break;
		case -5:
			action = 2097152;
			break;
		case -6:
			action = 16384;
			break;
		case -7:
			action = 32768;
			break;
		case 35:
			action = 1024;
			break;
		case 42:
			action = 2048;
			break;
		case 48:
			action = 1;
			break;
		case 49:
			action = 2;
			break;
		case 50:
			action = 4;
			break;
		case 51:
			action = 8;
			break;
		case 52:
			action = 16;
			break;
		case 53:
			action = 32;
			break;
		case 54:
			action = 64;
			break;
		case 55:
			action = 128;
			break;
		case 56:
			action = 256;
			break;
		case 57:
			action = 512;
			break;
		}

		return action;
	}

	// Handles the input for key pressed events.
	public final void keyPressed(int keyCode) {
		// An unmapped key still calls setKey, with action 0.
		keyInput.setKey(keyToAction(keyCode), 1);
	}

	// Handles the input for key released events.
	public final void keyReleased(int keyCode) {
		keyInput.setKey(keyToAction(keyCode), 0);
	}

	public static int randomUpTo(int bound) {
		// Inclusive range: returns 0 to bound.
		return randomInRange(0, bound);
	}

	public static int randomBetween(int first, int second) {
		int result;
		// Either argument order works: randomBetween(7, 3) becomes randomUpTo(4) + 3, which is 3
		// to 7.
		if (first <= second) {
			result = randomUpTo(second - first) + first;
		} else {
			result = randomUpTo(first - second) + second;
		}

		return result;
	}

	// Restores state when the canvas returns to the foreground
	public final synchronized void showNotify() {
		try {
			Thread.sleep(10L);
			if (keyInput != null) {
				// Held keys are cleared on every visibility change, so none stays pressed across
				// it.
				KeyInput.resetKeys();
			}
			canvasVisible = true;
			// When soundManager.state is 2 the method returns here, skipping the overlay,
			// super.showNotify and the refresh.
			if (soundManager.state == 2) {
				return;
			}
			if (Overlay.current() != null) {
				Overlay.current().onShow();
			}
			super.showNotify();
			// Screens 56 and 5 are made visible again
			if (hasScene()) {
				// Only when screen 56 or 5 is active is the top screen made visible again.
				if (isScene(56) || isScene(5)) {
					Widget screen = (Widget) gameManager.stage.getTopScreen();
					screen.visible = true;
				}
			}
			MediaPlayer.suppressed = false;
			needsRefresh = true;
			// Any exception in these steps is swallowed, so later steps may be skipped.
			System.gc();
		} catch (Exception e) {

		}
	}

	// Pauses through the active screen or switches to screen 11 when the canvas is hidden
	public final void hideNotify() {
		try {
			Thread.sleep(10L);
			if (keyInput != null) {
				KeyInput.resetKeys();
			}
			canvasVisible = true;
			// Returning here also skips super.hideNotify, which otherwise runs after the try even
			// when an exception was caught.
			if (soundManager.state == 2) {
				return;
			}
			// Active screens 56, 4, 5 and 86 handle the hide via navigate(3). Otherwise an idle
			// manager whose current priority is not -1 opens screen 11 with menu music. That is
			// skipped if 11 is already active, or 11, 17 or 79 is on top.
			if (hasScene() && (isScene(56) || isScene(4) || isScene(5) || isScene(86))) {
				gameManager.stage.getActiveScreen().navigate(3);
			} else if (!gameManager.isBusy()) {
				if (gameManager.current().getPriority() != -1) {
					if (hasScene()) {
						if (!isScene(11)) {
							if (gameManager.stage.getTopScreen() == null) {
								gameManager.switchTo(UiBuilder.create(gameManager.stage, 11), true);
								soundManager.playMenuMusic();
							} else {
								if (gameManager.stage.getTopScreen().screenId != 11
										&& gameManager.stage.getTopScreen().screenId != 17 && gameManager.stage.getTopScreen().screenId != 79) {
									gameManager.switchTo(UiBuilder.create(gameManager.stage, 11), true);
									soundManager.playMenuMusic();
								}
							}

						}
					} else {
						gameManager.switchTo(UiBuilder.create(gameManager.stage,
								11), true);
						soundManager.playMenuMusic();
					}
				}
			}
			if (Overlay.current() != null) {
				Overlay.current().onHide();
			}
		} catch (Exception e) {

		}

		super.hideNotify();
	}

	private static void releaseMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.flush();
			mediaPlayer = null;
		}
	}

	private static void releaseBitmaps() {
		if (bitmapPool != null) {
			// Slots are cleared and effects updated before release; the field is nulled so
			// loadState builds a new pool.
			bitmapPool.clearAllSlots();
			bitmapPool.updateEffects();
			bitmapPool.release();
			bitmapPool = null;
		}
	}

	// Recreates the menu cache, bitmap pool and media player; fonts or scoreboard depending on the flag
	public static void loadState(boolean withFonts) {
		menuCache = null;
		// An existing bitmap pool is reused, while the menu cache and media player are always
		// rebuilt. withFonts true creates fonts if missing; false replaces the scoreboard instead.
		if (bitmapPool == null) {
			bitmapPool = new BitmapPool();
		}

		if (withFonts && fonts == null) {
			fonts = new FontSet();
		}

		menuCache = new MenuCache();
		releaseMedia();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.flush();
		if (!withFonts) {
			scoreboard = null;
			scoreboard = new Scoreboard();
		}
	}

	// Releases caches, media, fonts and stored data
	public static void releaseAll() {
		// dataStore is used without a null check, so it must be set first; it is flushed before
		// being closed. objectCache ends as a new, empty instance rather than null.
		soundManager.releaseSounds();

		// Release ui cache (MenuCache)
		if (menuCache != null) {
			menuCache.clear();
		}
		releaseMedia();
		scoreboard = null;
		releaseBitmaps();
		fonts = null;
		System.out.println("Freeing Image Cache");
		Resources.release();
		dataStore.flush();
		dataStore.close();
		fonts = null;
		objectCache = null;
		objectCache = new ObjectCache();

		menuCache = null;
	}

	// Clears a range of cached images to release memory
	public static void clearImageCache() {
		// Drops slots 451–460 and 464–475; 461–463 are kept.
		Resources.cache[451] = null;
		Resources.cache[452] = null;
		Resources.cache[453] = null;
		Resources.cache[454] = null;
		Resources.cache[455] = null;
		Resources.cache[456] = null;
		Resources.cache[457] = null;
		Resources.cache[458] = null;
		Resources.cache[459] = null;
		Resources.cache[460] = null;
		Resources.cache[464] = null;
		Resources.cache[465] = null;
		Resources.cache[466] = null;
		Resources.cache[467] = null;
		Resources.cache[468] = null;
		Resources.cache[469] = null;
		Resources.cache[470] = null;
		Resources.cache[471] = null;
		Resources.cache[472] = null;
		Resources.cache[473] = null;
		Resources.cache[474] = null;
		Resources.cache[475] = null;
	}

	// Resets the stage screens and drops cached images to free heap
	public static void reset() {
		Stage gMode;
		// Screens are reset only when the stage exists; the cache slots are dropped before
		// System.gc so they can be collected.
		if ((gMode = gameManager.stage) != null) {
			gMode.resetScreens();
		}
		Resources.cache[431] = null;
		Resources.cache[383] = null;
		Resources.cache[384] = null;
		clearImageCache();
		System.gc();
	}

	// Checks if the stage has a non-null active screen
	private static boolean hasScene() {
		if (gameManager == null) {
			return false;
		} else if (gameManager.stage == null) {
			return false;
		} else if (gameManager.stage.getActiveScreen() == null) {
			return false;
		}
		return true;
	}

	// Returns true if the active screen has the given screen ID
	private static boolean isScene(int id) {
		// Dereferences the active screen directly, so callers check hasScene() first.
		if (gameManager.stage.getActiveScreen().screenId == id) {
			return true;
		}
		return false;
	}
}
