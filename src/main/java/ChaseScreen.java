/**
 * Shows a map marker travelling between two locations, with a scrollable text panel below. The
 * constructor calls beginTravel and reads the previous and current locations. When the route's
 * start location equals the current one, the route is reversed: the route end is used instead and
 * a different text is chosen. The marker starts at the other location's coordinates and is drawn
 * with a direction arrow. After a 1000 ms delay, update moves it toward the current location,
 * halving the remaining distance on each 100 ms tick. onConfirm calls endTravel to close what the
 * constructor began.
 */
public final class ChaseScreen extends Screen
{
	/**
	 * fromX and fromY are the map coordinates of targetIndex, where the marker starts. toX and toY
	 * belong to currentIndex, where it stops.
	 */
	private int fromX;
	private int fromY;

	private int toX;
	private int toY;

	private int currentIndex;
	private int targetIndex;

	private boolean moving;

	public MenuItem scrollPanel;

	private Marker marker;

	/**
	 * Milliseconds left until the next movement tick. Leftover time carries over between updates.
	 */
	private long tickAccumulator;

	private boolean reverseRoute;
	/**
	 * Delay in milliseconds before the marker starts moving. It counts down on every update while
	 * moving and is never reset.
	 */
	private int frameTimer;

	public ChaseScreen(Display display)
	{
		super(display, 0);

		this.tickAccumulator = 100;
		this.frameTimer = 1000;
		this.fromX = 0;
		this.fromY = 0;
		this.toX = 0;
		this.toY = 0;

		display.reset();

		GameContext.state.beginTravel();

		this.moving = true;

		GameState state = GameContext.state;

		this.targetIndex = state.getPreviousLocation();
		this.currentIndex = state.getCurrentLocation();

		// In the reverse case the start point becomes the route end's location instead of the
		// previous location, and text 4621 replaces 4620.
		if (GameState.locationOf(state.getRouteStart()) == state.getCurrentLocation())
		{
			this.reverseRoute = true;

			this.targetIndex = GameState.locationOf(state.getRouteEnd());
		}

		this.toX = GameContext.session.profile.map.getX(this.currentIndex);
		this.toY = GameContext.session.profile.map.getY(this.currentIndex);
		this.fromX = GameContext.session.profile.map.getX(this.targetIndex);
		this.fromY = GameContext.session.profile.map.getY(this.targetIndex);

		this.buildLayout();
	}

	private void buildLayout()
	{
		int left;
		int[] bounds;
		int height;
		int[] panelBounds;
		int[] topPanelBounds;
		int markerIcon;
		int level;
		MenuItem contentPanel;
		int dirX;
		int dirY;
		MenuItem bottomPanel;

		this.rowHeight = 20;
		this.setBounds(Layout.rect(0,0,this.width,this.height));
		this.focusable = false;

		UiUtils.register(this);
		this.autoFocus = true;

		this.getPanel().setVisibleTitle(true);
		this.getPanel().setHeaderId(419);
		this.getPanel().setBackEnabled(true);

		this.style.setColor(0);
		this.style.setAlign(2);

		this.areaWidth = this.width;
		this.title = GameContext.getString(4622);

		height = this.style.getFont().measureHeight("A",false,this.width);

		// The bottom text panel is 5 lines tall and ends height/16 + height/32 + height/256 above
		// the bottom edge. The map panel fills from that same margin down to 2 px above it. For
		// example, with height 320 and 12 px lines, the map spans 31–227 and the text spans
		// 229–289.
		left = (this.height >> 4) + (this.height >> 5) + (this.height >> 8);

		bounds = Layout.rect(0,this.height - (this.height >> 4) - (this.height >> 5) - (this.height >> 8) - 5 * height,this.width,this.height - (this.height >> 4) - (this.height >> 5) - (this.height >> 8));
		topPanelBounds = Layout.rect(0,left,this.width,bounds[1] - 2);

		panelBounds = Layout.rect(0,0,this.width,height * 5);

		contentPanel = new MenuItem("",this, topPanelBounds);
		contentPanel.style.setBackground(3474436);
		contentPanel.style.setTextStyle(1);
		contentPanel.style.setTextColor(3474436);
		contentPanel.style.setBorderStyle(1);
		contentPanel.style.setBorderColor(8669817);
		contentPanel.style.setPadding(0);
		contentPanel.style.setMargin(8);

		{
			MenuItem markerParent = new MenuItem("",this, topPanelBounds);
			markerParent.style.setIcon(429);
			markerParent.focusable = false;
			markerParent.setSelectable(false);

			dirX = this.toX - this.fromX;
			dirY = this.toY - this.fromY;

			// markerIcon and level hold |dx| and |dy| here before level is reused for the icon id.
			// For example, dx=30 and dy=-10 give 15 > 10, so icon 353 (horizontal, dx > 0). dx=10
			// and dy=12 pass neither halving test, so they give the diagonal icon 358.
			markerIcon = dirX;

			if (dirX < 0)
			{
				markerIcon *= -1;
			}

			level = dirY;

			if (dirY < 0)
			{
				level *= -1;
			}

			// arrow icon by the dominant direction of travel, diagonal when neither axis dominates
			if (markerIcon >> 1 > level)
			{
				if (dirX > 0)
				{
					level = 353;
				}
				else
				{
					level = 354;
				}
			}
			else if (level >> 1 > markerIcon)
			{
				if (dirY > 0)
				{
					level = 356;
				}
				else
				{
					level = 355;
				}
			}
			else if (dirX > 0)
			{
				if (dirY > 0)
				{
					level = 358;
				}
				else
				{
					level = 357;
				}
			}
			else if (dirY > 0)
			{
				level = 360;
			}
			else
			{
				level = 359;
			}

			this.marker = new Marker(markerParent, level);
			this.marker.style.setIcon(level);
			this.marker.focusable = false;
			this.marker.setSelectable(false);
			// The marker starts at the from point; update moves it toward (toX, toY).
			this.marker.setX(this.fromX);
			this.marker.setY(this.fromY);
		}

		bottomPanel = new MenuItem("",this,bounds);
		bottomPanel.focusable = false;
		bottomPanel.style.setShading(0);

		bottomPanel.style.setColor(0);
		bottomPanel.focusable = false;

		bottomPanel.setSelectable(false);
		bottomPanel.style.setBackground(0);
		bottomPanel.style.setTextStyle(1);
		bottomPanel.style.setTextColor(0);
		bottomPanel.style.setBorderStyle(1);
		bottomPanel.style.setBorderColor(8669817);
		bottomPanel.style.setPadding(8669817);
		bottomPanel.style.setMargin(15);

		this.scrollPanel = new MenuItem("",bottomPanel,panelBounds);

		String targetText = GameContext.getString(4620);

		if(this.reverseRoute)
		{
			targetText = GameContext.getString(4621);
		}

		// HUD slots 4 and 5 receive the names of the from and to locations. Slot 6 receives the
		// current location's label.
		GameContext.hud.setValue(4, GameContext.session.profile.locationName(this.targetIndex));
		GameContext.hud.setValue(5,GameContext.session.profile.locationName(this.currentIndex));
		GameContext.hud.setValue(6, GameContext.session.profile.locationLabel(this.currentIndex));

		this.scrollPanel.focusable = false;
		this.scrollPanel.style.setShading(0);
		this.scrollPanel.style.setColor(0);
		this.scrollPanel.style.setFontColor(65535);
		this.scrollPanel.style.setOutlineColor(61440);

		this.scrollPanel.areaWidth = this.width;
		// The scroll area is twice the visible five-line height.
		this.scrollPanel.areaHeight = 5 * height * 2;

		this.scrollPanel.style.setAlign(0);

		this.scrollPanel.maxWidth = this.width;
		this.scrollPanel.setWrap(false,false);
		this.scrollPanel.setText(targetText,true);
		this.scrollPanel.focusable = false;

		this.scrollPanel.setSelectable(false);

		if(this.getPanel().hasMarker())
		{
			this.setHintText("");
		}
		else
		{
			this.setTitle(11008);
		}

		this.setHint(11015);
	}

	// one tick per 100 ms of elapsed frame time
	private int consumeTicks()
	{
		int ticks = 0;

		// Example: with 100 ms stored and a 250 ms frame, the counter goes -150 → -50 → 50, giving
		// 2 ticks with 50 ms carried over. A zero-length frame gives no ticks.
		this.tickAccumulator -= GameContext.frameTime;

		while(this.tickAccumulator < 0)
		{
			this.tickAccumulator += 100;

			ticks++;
		}

		return ticks;
	}

	public final void update()
	{
		if(this.moving)
		{
			this.frameTimer -= GameContext.frameTime;

			// Ticks are consumed only once the delay has elapsed and the marker is off target.
			// Time spent before that does not pile up into a burst of steps.
			if(this.frameTimer <= 0 && (this.marker.getX() != this.toX || this.marker.getY() != this.toY))
			{
				GameContext.session.overlay.dirty = true;

				int ticks = this.consumeTicks();

				while(ticks > 0)
				{
					int dx = this.toX - this.marker.getX();
					int dy = this.toY - this.marker.getY();

					if(dx == 0 && dy == 0)
					{
						// moving is cleared only when a tick is left over after arrival within the
						// same update.
						this.moving = false;

						break;
					}

					// Each tick moves half the remaining distance, or 1 when exactly 1 remains.
					// For example, dx=10 takes steps 5, 2, 1, 1, 1 over 5 ticks. Negative
					// distances also progress, because -1 >> 1 stays -1.
					int stepX = dx == 1 ? 1 : dx >> 1;
					int stepY = dy == 1 ? 1 : dy >> 1;

					this.marker.moveX(stepX);
					this.marker.moveY(stepY);

					ticks--;
				}
			}
		}
	}

	public final boolean scrollForward()
	{
		super.scrollForward();

		if(this.scrollPanel == null)
		{
			return false;
		}

		// Pages forward by target[5] only while the current offset plus that amount is below the
		// text's measured wrapped height.
		int offsetY = this.scrollPanel.offsetY+this.scrollPanel.target[5];

		if(offsetY < this.scrollPanel.style.getFont().measureHeight(this.scrollPanel.text,true,this.scrollPanel.maxWidth))
		{
			this.scrollPanel.scrollTo(0,this.scrollPanel.offsetY + this.scrollPanel.target[5]);
		}

		return true;
	}

	public final boolean scrollBack()
	{
		super.scrollBack();

		if(this.scrollPanel == null)
		{
			return false;
		}

		int offsetY = this.scrollPanel.offsetY;

		if(offsetY > 0)
		{
			// Steps back by target[5] only while the offset is positive.
			this.scrollPanel.scrollTo(0, this.scrollPanel.offsetY - this.scrollPanel.target[5]);
		}

		return true;
	}

	public final boolean onConfirm()
	{
		// Ends the travel begun in the constructor and always reports the key as handled.
		GameContext.state.endTravel();
		return true;
	}
}
