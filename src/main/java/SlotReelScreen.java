/*
 * Runs a vertically scrolling main menu. Each row shows one entry from symbolIds, and
 * reelSymbolIndex maps every drawn row to its entry. initLayout builds the row geometry and the
 * entry list. The key handlers only raise a movement flag, and tick then advances the rows or the
 * slide-out one step at a time. drawScene paints the rows, centre band, bouncing arrows and
 * sliding image from that shared state. When the slide-out ends, tick switches on the id taken
 * from the centre row to open the next screen or game state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// SlotReelScreen.java - Slot-machine-style main menu with scrolling symbol reels.
// Menu entries are drawn as rows that scroll vertically like reel symbols.
// When the player selects, the entry in the centre row slides out to the
// right and the screen belonging to that entry is opened.
public final class SlotReelScreen extends Screen {

	// --- State flags ---
	private boolean scrollingLeft;
	private boolean scrollingRight;
	/**
	 * Set by onSelect for the whole slide-out. onSelect, onRightKey and onCancelKey each refuse to
	 * start while scrollingLeft, scrollingRight or spinning is set, so at most one movement runs
	 * at a time.
	 */
	private boolean spinning;
	private boolean stopped;
	/**
	 * Second phase of the slide-out: false while the sliding image moves right, true while the
	 * centre label travels off screen.
	 */
	private boolean slowing;
	
	// --- Layout & Image Arrays ---
	public int reelCount;
	/**
	 * Always reelCount + 2, giving one padding row above and one below the visible window, where
	 * entries wait before scrolling in.
	 */
	public int slotCount;
	public int reelHeight;
	public int scrollStep;
	public int[] reelLefts;
	public int[] reelTops;
	public int[] reelRights;
	public int[] reelBottoms;
	/**
	 * Per-row index into symbolIds that starts as 0 to slotCount-1, which needs symbolIds.length
	 * >= slotCount (9 or 10 entries against 5 or 7 rows).
	 */
	public int[] reelSymbolIndex;
	public int[] symbolIds;
	
	// Pixels scrolled toward the next row
	public int scrollTravel = 0;

	// --- Window placements ---
	public int windowTop = 0;
	public int windowHeight = 0;
	/**
	 * Read by tick only after the slide-out ends; -1 matches no case in its switch.
	 */
	public int chosenSymbol = -1;
	public Image[] arrowImages = null; // up arrow, down arrow, sliding image, hint
	public int arrowTopY; // y of the upper arrow
	public int arrowBottomY;
	public int arrowOffset = 0; // bounce offset of both arrows
	public int arrowDirection = 1;
	public int arrowSpeed = 2;
	public int arrowX, arrowY; // base position of the sliding image
	public int hintOffset = 0; // horizontal offset of the sliding image
	public int hintDirection = 1;
	public int targetX = 20;
	public int offsetSpeed = 20;
	public int labelWidth; // width of the sliding image
	public int travelOffset = 0; // shift of the centre label while leaving
	/**
	 * The slide ends once the centre label's left edge is 50 pixels past the right screen edge.
	 */
	public int travelLimit = screenWidth + 50;
	public int travelStep = 20;
	public int centerTop = 0; // y of the highlighted centre row
	private int keySequenceState = 0; // hidden key sequence progress
	public boolean showHint = false;
	public boolean blinkToggle = true;
	public int hintX = 0;
	public int hintY = 0;
	public int frameCounter = 0;

	public SlotReelScreen(Stage stage) {
		super(stage, 0);

		Resources.cache[430] = null;
		active = true;
		MainCanvas.playerData.setCursor(0);
		Resources.cache[431] = null;
		initLayout();
	}
	
	// Initializes the reel layout, image caches, and slot symbol arrays
	private void initLayout() {
		// The extra entry 9989 is added unless both application properties are present and equal
		// "DEL"; a missing property keeps it.
		boolean extraItem = true;
		String operatorProperty = ((MIDlet) MainCanvas.midlet).getAppProperty("URL-OPERATOR");
		String brboProperty = ((MIDlet) MainCanvas.midlet).getAppProperty("URL-BRBO");
		if (operatorProperty != null && brboProperty != null) {
			if ((operatorProperty.equals("DEL") && brboProperty.equals("DEL"))) {
				extraItem = false;
			}
		}

		this.itemHeight = 20;
		this.setBounds(Geometry.rect(0, 0, screenWidth, screenHeight));
		this.transparent = false;
		UiBuilder.register((Widget) this);
		
		this.setFlags(false, false);
		this.active = true;
		// The stage is locked while the layout is built and unlocked just before the images load;
		// it stays paused.
		this.getStage().setPaused(true);
		this.getStage().setLocked(true);
		
		// Precache dimensions for draw routines
		this.viewWidth = ScreenInfo.width();
		this.viewHeight = ScreenInfo.height();

		// Title text and renderer spacing
		this.title = MainCanvas.getString(9992);
		gameManager.getRenderer().spacing = 2;
		gameManager.getRenderer().leading = 1;

		// Determine reel count based on available display height
		if (screenHeight <= 300) {
			// small device
			this.reelCount = 3;
		} else {
			// big device
			this.reelCount = 5;
		}
		// 2 extra slots for padding
		this.slotCount = reelCount + 2;
		this.reelHeight = 0;
		this.reelLefts = new int[this.slotCount];
		this.reelTops = new int[this.slotCount];
		this.reelRights = new int[this.slotCount];
		this.reelBottoms = new int[this.slotCount];
		this.reelSymbolIndex = new int[this.slotCount];
		// Row height equals the renderer's line height with the spacing set above, so each row
		// holds one text line.
		this.reelHeight = gameManager.getRenderer().lineHeight;
		// scrolling half row height
		this.scrollStep = this.reelHeight >> 1;

		for (int i = 0; i < this.slotCount; i++) {
			this.reelLefts[i] = 0;
			// Rows stack downward from mid-screen. For example, screenHeight 320 and row height 20
			// give 5 reels and 7 rows with tops 160 to 280, a window from 180 to 280, and the
			// centre row (index 3) at 220.
			this.reelTops[i] = screenHeight / 2 + i * this.reelHeight;
			this.reelRights[i] = screenWidth;
			this.reelBottoms[i] = this.reelTops[i] + this.reelHeight;
			this.reelSymbolIndex[i] = i;
		}

		// set clip area
		this.windowTop = this.reelTops[1];
		// The window covers rows 1 to reelCount, so row 0 and the last row are drawn but clipped
		// out until they scroll in.
		this.windowHeight = this.reelCount * this.reelHeight;

		int count = 9;
		if (extraItem) {
			count = count + 1;
		}
		this.symbolIds = new int[count];
		int index = 0;

		// fixed positions of symbols
		this.symbolIds[index++] = 9987;
		if (this.reelCount == 5) {
			this.symbolIds[index++] = 9997;
		}

		this.symbolIds[index++] = 9996;
		this.symbolIds[index++] = 9991;
		this.symbolIds[index++] = 9985;
		if (extraItem) {
			this.symbolIds[index++] = 9989;
		}
		if (this.reelCount != 5) {
			this.symbolIds[index++] = 9997;
		}
		this.symbolIds[index++] = 9986;
		this.symbolIds[index++] = 9994;
		this.symbolIds[index++] = 9990;
		this.symbolIds[index] = 9984;

		this.setLeftKey(12290);
		this.setRightKey(12302);
		this.setIcon(430);
		this.getStage().setLocked(false);

		if (arrowImages == null) {
			arrowImages = new Image[4];
			arrowImages[0] = Resources.loadImage(360); // up arrow
			arrowImages[1] = Resources.loadImage(362); // down arrow
			arrowImages[2] = Resources.loadImage(327); // sliding image
			labelWidth = arrowImages[2].getWidth();
			arrowImages[3] = Resources.loadImage(373); // blinking hint
			// Drawn with anchor 3 (HCENTER | VCENTER), so hintX is the image's centre.
			hintX = screenWidth - arrowImages[3].getWidth() + 10;
		}
		// The arrows sit 7 pixels outside the window: above row 1, and below the last row's top,
		// which is the window's bottom.
		this.arrowTopY = this.reelTops[1] - 7;
		this.arrowBottomY = this.reelTops[this.slotCount - 1] + 7;
		// base x of the sliding image
		this.arrowX = (screenWidth >> 2) - (this.labelWidth >> 1) - 40;
		this.arrowY = this.reelTops[this.slotCount / 2]
				+ (this.reelHeight >> 1);
		this.centerTop = this.reelTops[this.slotCount / 2];

		PlayerData input = MainCanvas.playerData;
		input.refresh();
		// The blinking hint shows only when the refreshed player data is not empty.
		if (!input.isEmpty()) {
			this.showHint = true; // show hint
		} else {
			this.showHint = false;
		}
	}

	// Tracks a hidden key sequence that sets MainCanvas.cheatUnlocked
	public final boolean handleKey(int keyCode) {
		// Codes 17, 7, 9, 17 must arrive consecutively; any other code returns to the start. After
		// the last match the state stays at 3, so each further 17 sets the flag again. Every key
		// still reaches handleBaseKey.
		switch (this.keySequenceState) {
		case 0:
			if (keyCode == 17) {
				this.keySequenceState++;
			} else {
				this.keySequenceState = 0;
			}
			break;
		case 1:
			if (keyCode == 7) {
				this.keySequenceState++;
			} else {
				this.keySequenceState = 0;
			}
			break;
		case 2:
			if (keyCode == 9) {
				this.keySequenceState++;
			} else {
				this.keySequenceState = 0;
			}
			break;
		case 3:
			if (keyCode == 17) {
				MainCanvas.cheatUnlocked = true;
			} else {
				this.keySequenceState = 0;
			}
		}
		// Pass for the original key handling
		return handleBaseKey(keyCode);
	}

	// Starts the slide-out of the centre entry unless the reels are already moving
	public final boolean onSelect() {
		// Returns true in both branches, so the key is always consumed.
		if (scrollingLeft || scrollingRight || spinning) {
			return true;
		} else {
			spinning = true;
			stopped = false;
			slowing = false;

			// Set target symbol based on what's in the center window
			int centerIndex = this.reelSymbolIndex[slotCount / 2];
			chosenSymbol = symbolIds[centerIndex];
			// Reset because the sliding image restarts from hintOffset 0 after a slide; bouncing
			// from 0 with -1 would never reach 0 or 5 again.
			hintDirection = 1;
			return true;
		}

	}

	// Leaves the slot machine screen for screen 4
	public final boolean onBack() {
		// Dismisses any overlay, then switches to screen 4, the same screen entry 9987 opens.
		Overlay.dismiss();
		super.stage.switchTo(UiBuilder.create(super.stage, 4), true);
		return true;
	}

	/**
	 * The left soft key is consumed without any action.
	 */
	public final boolean onLeftKey() {
		return true;
	}

	// Scrolls the rows down by one entry
	public final boolean onRightKey() {
		// Only sets scrollingLeft, which tick uses to move rows down; a press during any movement
		// is swallowed.
		if (!scrollingLeft && !scrollingRight && !spinning) {
			scrollingLeft = true;
			return true;
		}
		return true;
	}
	
	// Scrolls the rows up by one entry
	public final boolean onCancelKey() {
		// Sets scrollingRight, which tick uses to move rows up; it is ignored while any movement
		// runs.
		if (!scrollingLeft && !scrollingRight && !spinning) {
			scrollingRight = true;
			return true;
		}
		return true;
	}

	// Draws all reel symbols, center-window frame, and arrow/hint UI elements
	public final void drawScene(Graphics g) {
		if (!this.visible) {
			return;
		}
		// always refresh fullscreen
		g.setClip(0, 0, screenWidth, screenHeight);
		// The clip is reset on both sides of super.drawScene, so the centre band is drawn full
		// width whatever clip the parent left.
		super.drawScene(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, centerTop, screenWidth, reelHeight);
		g.setColor(0x570689);
		g.drawRect(0, centerTop, screenWidth, reelHeight);

		// draw slot reels
		g.setClip(0, this.windowTop, screenWidth, this.windowHeight);
		// The renderer comes from gameManager and is not owned here, so spacing and leading are
		// reapplied before each frame's rows.
		gameManager.getRenderer().spacing = 2;
		gameManager.getRenderer().leading = 1;
		for (int i = 0; i < this.slotCount; i++) {
			int[] rect;
			if (symbolIds[reelSymbolIndex[i]] == 9989) {
				String s = MainCanvas
						.getString(symbolIds[reelSymbolIndex[i]]);
				gameManager.getRenderer().drawText(s, false,
						screenWidth);
				// hintY follows the 9989 row's vertical middle as it scrolls, and that entry is
				// coloured green instead of cyan.
				hintY = this.reelTops[i] + (gameManager.getRenderer().lineHeight >> 1);
				gameManager.getRenderer().setTextColors(0x00ff00, 0xf000,
						false);
			} else {
				gameManager.getRenderer().setTextColors(0x00ffff, 0xf000,
						false);
			}

			// Only the centre row gets travelOffset, so in the second slide phase it alone moves
			// right.
			if (i == this.slotCount / 2) {
				rect = Geometry.rect(reelLefts[i] + travelOffset, reelTops[i], reelRights[i],
						reelBottoms[i]);

				gameManager.getRenderer().drawLabel(rect,
						MainCanvas.getString(symbolIds[reelSymbolIndex[i]]),
						false, screenWidth);

				if (!spinning) {
					String s = MainCanvas
							.getString(symbolIds[reelSymbolIndex[i]]);
					int textWidth = gameManager.getRenderer().drawText(s,
							false, screenWidth);
					// Places the centred sliding image so its right edge lands where centred text
					// of this width begins. For example, 240, 80 and 20 give 120 - 40 - 10 = 70,
					// so the right edge is at 80.
					this.targetX = (screenWidth >> 1) - (textWidth >> 1)
							- (this.labelWidth >> 1);
				}
			} else {
				rect = Geometry.rect(reelLefts[i], reelTops[i], reelRights[i], reelBottoms[i]);
				gameManager.getRenderer().drawLabel(rect,
						MainCanvas.getString(symbolIds[reelSymbolIndex[i]]),
						false, screenWidth);
			}
		}

		int halfWidth = screenWidth >> 1;
		// With arrowSpeed 2 the offset runs 0, 2, 4, 6, 4, 2, 0. The turn test needs exact
		// equality, so arrowSpeed must divide 6 or the arrows drift away.
		arrowOffset += arrowDirection * arrowSpeed;

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(arrowImages[0], halfWidth, arrowTopY - arrowOffset, 3);
		g.drawImage(arrowImages[1], halfWidth, arrowBottomY + arrowOffset, 3);

		if (arrowOffset == 6 || arrowOffset == 0) {
			arrowDirection *= -1;
		}
		
		// Bounces 0 to 5 pixels only while idle; while spinning, tick moves hintOffset in steps of
		// offsetSpeed.
		if (!spinning) {
			hintOffset += hintDirection;
		}
		g.drawImage(arrowImages[2], arrowX + hintOffset, arrowY, 3);
		if (!spinning && (hintOffset == 5 || hintOffset == 0)) {
			hintDirection *= -1;
		}

		frameCounter++;
		// Hidden when the counter ends in 0 or 1, so the hint shows 8 frames and hides 2. It is
		// clipped to the window so it scrolls out with its row.
		if (showHint && frameCounter % 10 != 0 && frameCounter % 10 != 1 && !spinning) {
			g.setClip(0, this.windowTop, screenWidth, this.windowHeight);
			g.drawImage(arrowImages[3], hintX, hintY, 3);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Main tick loop: animates scrolling reels and triggers navigation when they land
	public final void tick() {
		if (this.visible) {
			// MainCanvas.renderFrame clears canvasVisible after each update, so it is raised again
			// every visible tick.
			MainCanvas.gameManager.screenLoader.pending = true;
			MainCanvas.canvasVisible = true;
			MediaPlayer.suppressed = false;
			MainCanvas.needsRefresh = true;
		}
		super.tick();
		blinkToggle = !blinkToggle;

		int delta = this.scrollStep;
		// Never scroll past a full row height
		if (scrollingLeft) {
			if (scrollTravel + delta > reelHeight) {
				// Example: row height 21 and step 10 move 10, 10, then 1.
				delta = reelHeight - scrollTravel;
			}
			for (int i = 0; i < this.slotCount; i++) {
				this.reelTops[i] += delta;
				this.reelBottoms[i] += delta;
			}
			scrollTravel += delta;
		}

		// Mirror of the above, moving rows up. Only one flag is ever set, so scrollTravel counts
		// one direction.
		if (scrollingRight) {
			int deltaDown = this.scrollStep;
			if (scrollTravel + deltaDown > reelHeight) {
				deltaDown = reelHeight - scrollTravel;
			}
			for (int j = 0; j < this.slotCount; j++) {
				this.reelTops[j] -= deltaDown;
				this.reelBottoms[j] -= deltaDown;
			}
			scrollTravel += deltaDown;
		}

		// After a full row the tops snap back and the entry indices shift instead, so the geometry
		// never drifts. Java's % keeps the sign, so with 9 entries, 0 - 1 = -1 is wrapped to 8.
		if (scrollTravel >= reelHeight) {
			if (scrollingLeft) {
				for (int i = 0; i < this.slotCount; i++) {
					this.reelTops[i] -= reelHeight;
					this.reelBottoms[i] -= reelHeight;
					this.reelSymbolIndex[i] = (this.reelSymbolIndex[i] - 1)
							% this.symbolIds.length;// scroll up
					if (this.reelSymbolIndex[i] < 0) {
						this.reelSymbolIndex[i] += this.symbolIds.length;
					}
				}
			}
			if (scrollingRight) {
				for (int i = 0; i < this.slotCount; i++) {
					this.reelTops[i] += reelHeight;
					this.reelBottoms[i] += reelHeight;
					this.reelSymbolIndex[i] = (this.reelSymbolIndex[i] + 1)
							% this.symbolIds.length;// scroll down
				}
			}
			scrollingLeft = false;
			scrollingRight = false;
			// Clearing both flags lets the key handlers start the next move.
			scrollTravel = 0; // reset counter when arrived a tile
		}

		if (spinning) {
			// The image moves offsetSpeed per tick until it reaches targetX; arrowX 10 and targetX
			// 70 take 3 ticks (20, 40, 60). The label then moves travelStep per tick, taking 15
			// ticks at width 240 (limit 290).
			if (!slowing) {
				hintOffset = hintOffset + offsetSpeed;
				if (this.arrowX + this.hintOffset >= this.targetX) {
					slowing = true; // sliding image reached its target
				}
			} else {
				travelOffset = travelOffset + travelStep;
				if (travelOffset >= travelLimit) {
					stopped = true;
				}
			}

			// Checked in the same tick it is set. Every movement field is reset before the switch,
			// leaving the screen idle.
			if (stopped) { // has reached end
				scrollingLeft = false;
				scrollingRight = false;
				spinning = false;
				stopped = false;
				slowing = false;
				hintOffset = 0;
				travelOffset = 0;
				Resources.cache[430] = null;

				switch (chosenSymbol) {
				case 9996:
					// Entry 9996 clears debt and opens screen 6 only when the level index is 0 or
					// below and lives are not 1; otherwise it opens screen 20.
					if (MainCanvas.playerData.getLevelIndex() <= 0 && MainCanvas.playerData.getLives() != 1) {
						MainCanvas.playerData.clearDebt();
						this.getStage().switchTo(UiBuilder.create(super.stage, 6), true);
						return;
					}
					this.getStage().switchTo(UiBuilder.create(super.stage, 20), true);
					return;

				case 9991:
					// 9991 and 9985 both reset cursor and slot before leaving. 9991 uses mode 0,
					// stops all sounds and sets manager state 2 without switching screens. 9985
					// uses mode 1, resets the stage and opens screen 58.
					MainCanvas.playerData.setCursor(0);
					MainCanvas.playerData.mode = 0;
					MainCanvas.playerData.setSlot(0);
					MainCanvas.playerData.unlock(1);

					SoundManager.stopAll();
					this.getStage().setTitleShown(true);
					Resources.cache[430] = null;
					MainCanvas.gameManager.setState(2);
					return;

				case 9994:
					this.getStage().switchTo(UiBuilder.create(super.stage, 16), true);
					return;

				case 9985: 
					MainCanvas.playerData.setCursor(0);
					MainCanvas.playerData.mode = 1;
					MainCanvas.playerData.setSlot(0);
					MainCanvas.playerData.unlock(1, false);

					this.getStage().reset();
					Resources.cache[430] = null;
					this.getStage().switchTo(UiBuilder.create(super.stage, 58), true);
					return;

				case 9997:
					this.getStage().switchTo(UiBuilder.create(super.stage, 21), true);
					return;

				case 9986:
					this.getStage().switchTo(UiBuilder.create(super.stage, 19), true);
					return;

				case 9984:
					this.getStage().switchTo(UiBuilder.create(super.stage, 18), true);
					return;

				case 9990:
					this.getStage().switchTo(UiBuilder.create(super.stage, 17), true);
					return;

				case 9989:
					this.getStage().switchTo(UiBuilder.create(super.stage, 88), true);
					return;

				case 9987:
					this.getStage().switchTo(UiBuilder.create(super.stage, 4), true);
					break;
				default:
					break;
				}
			}
		}
	}
}
