/**
 * Status screen for the current character, built once in the constructor after marking the
 * character seen. A top box shows the character icon next to four lines of text (name, weapon, a
 * fixed text, points). Three hidden rows sit below it, and two visible hint lines are at the
 * bottom. Confirming with key 5 applies changes and returns to the game or menu; key 6 shows
 * message 67.
 */
public final class StatusMenu extends BaseScreen {

    public int selectedSlot;

    public StatusMenu(GameHost host) {
	super(host, 0);
	// It becomes the current character in buildLayout.
	this.selectedSlot = -1;
	Game.state.markSeen(Game.state.character());
	buildLayout();
    }

    private void buildLayout() {
	priority = 20;
	setBounds(Rect.of(0, 0, areaWidth, areaHeight));
	selectable = false;
	Ui.applyTheme((Widget) this);
	blocking = true;
	softBar().setWrap(true);
	softBar().setKeys(535);
	softBar().setEnabled(true);
	style.setBorder(0);
	style.setAlign(2);
	textWidth = Metrics.contentWidth();
	title = Game.text(5632);

	this.selectedSlot  = Game.state.character();
	// The top margin is areaHeight/16 + /32 + /64: for 320 this is 20+10+5 = 35, leaving bottom at
	// 285.
	int top    = (areaHeight >> 4) + (areaHeight >> 5) + (areaHeight >> 6);
	int bottom = areaHeight - top;
	int lineHeight = style.font().textHeight("A", false, areaWidth);
	int iconRes = Game.resources.tables.icons.iconFor(selectedSlot);
	int width  = Sprites.image(iconRes).getWidth();
	int height =  Sprites.image(iconRes).getHeight();

	int pad = (areaHeight >> 5);
	// areaHeight - bottom equals top, so this is the box height plus five text lines plus both
	// margins; offsetY is half of whatever remains.
	int boxBottom = (height > lineHeight * 4 ? height : lineHeight * 4) + lineHeight * 5 + top + (areaHeight - bottom);
	int offsetY = (areaHeight - boxBottom) >> 1;

	// The box is as tall as the icon or four text lines, whichever is greater.
	int[] bounds = height > lineHeight * 4 ? Rect.of(0, top, areaWidth, top + height) : Rect.of(0, top, areaWidth, top + lineHeight * 4);

	int unused = 0;
	Widget frame = new Widget("", this, bounds);
	frame.textStyle().setAlign(0);
	frame.setVisible(false);

	// icon
	Widget icon = new Widget("", this, bounds);
	icon.style.setImage(iconRes);
	icon.setVisible(false);
	icon.textStyle().setAlign(0);

	// Centres the four text lines in the box, never above its top.
	int textTop = (bounds[5] - lineHeight * 4) >> 1;
	if (textTop < 0) {
	    textTop = 0;
	}
	// Text starts right of the icon after two pads and ends one pad before the edge, giving the
	// width used for wrapWidth below.
	int[] textBounds = Rect.of(pad * 2 + width, lineHeight * 0 + textTop,
				  areaWidth - pad, lineHeight * 4 + textTop);
	Widget body = new Widget("", frame, textBounds);
	body.selectable = false;
	body.style.setPadding(0);
	body.style.setBorder(0);
	body.style.setTextColor(65535);
	body.style.setShadowColor(61440);
	body.style.setAlign(0);
	body.wrapWidth = areaWidth - (pad * 3 + width);
	body.setScrollable(false, false);

	String name     = Game.text(Game.resources.tables.nameId(Game.state.character()));
	String place    = Game.text(Game.resources.tables.nameId(Game.state.partner()));
	String head     = new StringBuffer().append(Game.text(10504)).append(" ").append(name).append('\n').toString();
	String header   = new StringBuffer().append(head).append(Game.text(10506)).append(" ").toString();
	String vitalHdr;
	// Weapon 2 and 3 get their own texts; every other value uses 2562.
	switch (Game.state.weapon()) {
	case 2:  vitalHdr = new StringBuffer().append(header).append(Game.text(2561)).toString(); break;
	case 3:  vitalHdr = new StringBuffer().append(header).append(Game.text(2563)).toString(); break;
	default: vitalHdr = new StringBuffer().append(header).append(Game.text(2562)).toString(); break;
	}
	String statusLine = new StringBuffer().append(vitalHdr).append('\n').toString();
	String line       = new StringBuffer().append(statusLine).append(Game.text(10497)).toString();
	// The HUD health is set as a side effect of building this screen.
	Game.hud.health = Game.state.health();
	String full       = new StringBuffer().append(line).append('\n').toString();
	body.setText(new StringBuffer().append(full).append(Game.text(10505)).append(" ").append(Game.state.points()).toString(), true);
	body.setVisible(false);

	// The three rows stack one line apart, starting offsetY below bounds[3].
	int[] rowOneBounds = Rect.of(0, bounds[3] + offsetY, areaWidth, bounds[3] + offsetY + lineHeight);
	Widget rowOne = new Widget("", this);
	rowOne.selectable = false;
	rowOne.setVisible(false);
	rowOne.setBounds(rowOneBounds);
	Ui.applyRowTheme(rowOne);
	rowOne.setText(Game.text(10500), false);
	rowOne.textWidth = areaWidth;
	rowOne.rowHeight = lineHeight;
	rowOne.style.setLineCount(1);
	rowOne.textStyle().setAlign(2);

	int[] rowTwoBounds = Rect.below(rowOneBounds, 0, lineHeight);
	Widget rowTwo = new Widget("", this);
	rowTwo.selectable = false;
	rowTwo.setVisible(false);
	rowTwo.setBounds(rowTwoBounds);
	Ui.applyRowTheme(rowTwo);
	rowTwo.setText(new StringBuffer().append(name).append(" ").append(Game.text(1084)).append(" ").append(place).toString(), false);
	rowTwo.textWidth = areaWidth;
	rowTwo.rowHeight = lineHeight;
	rowTwo.style.setLineCount(1);
	rowTwo.textStyle().setAlign(2);

	int[] rowThreeBounds = Rect.below(rowTwoBounds, 0, lineHeight);
	Widget rowThree = new Widget("", this);
	rowThree.selectable = false;
	rowThree.setVisible(false);
	rowThree.setBounds(rowThreeBounds);
	Ui.applyRowTheme(rowThree);
	rowThree.setText(Game.resources.tables.areaName(Game.state.location()), false);
	rowThree.textWidth = areaWidth;
	rowThree.rowHeight = lineHeight;
	rowThree.style.setLineCount(1);
	rowThree.textStyle().setAlign(2);

	int[] hintOneBounds = Rect.of(0, bottom - 2 * lineHeight, areaWidth, bottom - lineHeight);
	Widget hintOne = new Widget("", this);
	hintOne.selectable = false;
	// Only the two hint lines are visible at first; the other widgets are created hidden.
	hintOne.setVisible(true);
	hintOne.setBounds(hintOneBounds);
	Ui.applyRowTheme(hintOne);
	hintOne.setText(Game.text(10240), false);
	hintOne.textWidth = areaWidth;
	hintOne.rowHeight = lineHeight;
	hintOne.style.setLineCount(1);
	hintOne.textStyle().setAlign(2);

	int[] hintTwoBounds = Rect.of(0, bottom - lineHeight, areaWidth, bottom);
	Widget hintTwo = new Widget("", this);
	hintTwo.setVisible(true);
	hintTwo.selectable = false;
	hintTwo.setBounds(hintTwoBounds);
	Ui.applyRowTheme(hintTwo);
	hintTwo.setText(Game.text(10241), false);
	hintTwo.textWidth = areaWidth;
	hintTwo.rowHeight = lineHeight;
	hintTwo.style.setLineCount(1);
	hintTwo.textStyle().setAlign(2);

	setOpenSound(11008);
	setSelectSound(11015);
    }

    public final boolean onConfirm() {
	// Keys other than 5 and 6 do nothing, but the method still returns true.
	switch (pressedKey()) {
	case 5:

	Game.applyChanges();
	// returnMode 1 goes back to the game; any other value goes to the menu.
	if (Game.state.returnMode() == 1) {
	    Game.state.returnToGame();
	} else {
	    Game.state.returnToMenu();
	}
	  break;

	case 6:
	   softBar().show(Ui.message(super.dialog, 67), true);
	      break;
	}

	return true;
    }

    public final boolean isTouchable() {
	// Pending changes are applied whenever touch input is queried.
	Game.applyChanges();
	return super.isTouchable();
    }

}
