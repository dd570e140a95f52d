/**
 * Builds a static screen showing two stacked 8-by-2 grids, one for each of the first two entries
 * of GameScreen2.slots, each headed by a text label holding that slot's description. The
 * constructor must run computeLayout before buildScreen, because every position and size that
 * buildScreen and buildGrid use is read from fields that computeLayout fills from the display
 * size. buildGrid draws sixteen plain cells. It then lays an image over the cells, in order, for
 * each bit set in the slot's turn.stateMask, and the image is chosen from the matching scene
 * body's colorKey.
 */
public final class MemoryGameScreen extends BaseScreen
{
  private int offsetX;
  private int offsetY;
  private int boardWidth;
  private int boardHeight;
  private int startX;
  private int startY;
  private int secondStartX;
  private int secondStartY;
  private int cellWidth;
  private int cellHeight;
  private int gapX;
  private int gapY;
  private int columns;
  private int rows;
  private int labelX;
  private int labelY;
  private int label2X;
  private int label2Y;

  public MemoryGameScreen(Display2 display)
  {
    super(display, 0);

    super.enabledFlag = true;

    // Must come before buildScreen: until this runs every layout field is zero, so the board,
    // grids and labels would all be placed at the origin.
    computeLayout();

    buildScreen();
  }

  private void buildScreen()
  {
    initialCapacity = 70;
    setBounds(Rect.create(0, 0, super.screenWidth, super.screenHeight));
    autoSize = true;
    ScreenFactory.applyTheme(this);
    setScrollOptions(false, false);
    title = GameScreen2.getText(3328);
    super.enabledFlag = true;
    setFooterFromId(12288);
    setTitleText("");
    getHost().setHeaderVisible(true);
    setSoftkeyResource(1);
    getHost().setSoftkeysVisible(true);

    // The outer panel covers the board area centred by computeLayout; the labels and grids are
    // separate children of the screen, placed within these coordinates.
    int[] bounds = Rect.create(offsetX, offsetY, offsetX + boardWidth, offsetY + boardHeight);

    Widget panel = new Widget("", this, null);
    panel.setBounds(bounds);
    panel.backgroundState.setFillColor(0);
    panel.backgroundState.setBorderWidth(1);
    panel.backgroundState.setBorderTopColor(9116553);
    panel.backgroundState.setBorderRightColor(9116553);
    panel.backgroundState.setBorderBottomColor(9116553);
    panel.backgroundState.setBorderLeftColor(9116553);
    panel.backgroundState.setShadow(0);
    panel.backgroundState.setFillMode(1);
    panel.backgroundState.setAlign(8);
    panel.setPressed(false);
    panel.autoSize = false;
    panel.setScrollOptions(false, false);

    Widget icon1 = new Widget("", this, null);
    icon1.setText(GameScreen2.slots.slotAt(0).describe(), false);
    // The label box is its measured text size plus 5 pixels each way, so its width follows the
    // length of the slot description and grows rightward from labelX.
    icon1.setBounds(Rect.create(labelX, labelY, labelX + icon1.backgroundState.getPalette().measureWidth(icon1.text, false, 0) + 5, labelY + icon1.backgroundState.getPalette().measureHeight(icon1.text, false, 0) + 5));
    icon1.autoSize = false;
    icon1.setPressed(false);

    // The grid leaves a gap before, between and after the cells: with 22-pixel cells, 2-pixel gaps
    // and 8 columns the width is 22*8 + 2*9 = 194.
    int gridWidth = cellWidth * columns + gapX * (columns + 1);
    int gridHeight = cellHeight * rows + gapY * (rows + 1);

    buildGrid(0, this, startX, startY, startX + gridWidth, startY + gridHeight);

    Widget icon2 = new Widget("", this, null);
    icon2.setText(GameScreen2.slots.slotAt(1).describe(), false);
    icon2.setBounds(Rect.create(label2X, label2Y, label2X + icon2.backgroundState.getPalette().measureWidth(icon2.text, false, 0) + 5, label2Y + icon2.backgroundState.getPalette().measureHeight(icon2.text, false, 0) + 5));
    icon2.autoSize = false;
    icon2.setPressed(false);

    // Both grids use the same width and height, and secondStartX equals startX, so the second grid
    // lines up directly under the first.
    buildGrid(1, this, secondStartX, secondStartY, secondStartX + gridWidth, secondStartY + gridHeight);
  }

  private void computeLayout()
  {
    int screenW = Display3.getWidth();
    int screenH = Display3.getHeight();

    // Board size is built from power-of-two fractions of the screen width alone: a 240-pixel width
    // gives 120+60+30+3 = 213 wide and 120+30+7 = 157 high.
    boardWidth = (screenW >> 1) + (screenW >> 2) + (screenW >> 3) + (screenW >> 6);
    boardHeight = (screenW >> 1) + (screenW >> 3) + (screenW >> 5);
    // Shift binds looser than minus, so this is (screenW - boardWidth) / 2; on a 240x320 screen
    // offsetX = 13 and offsetY = (163 >> 1) - 5 = 76.
    offsetX = screenW - boardWidth >> 1;
    offsetY = (screenH - boardHeight >> 1) - 5;

    // The gap set in either branch is what the grids use, while the cell size set here is replaced
    // below; a 240x320 portrait screen takes the else branch and gets gapX = gapY = 2.
    if (screenW > screenH)
    {
      cellWidth = (screenH >> 4) + (screenH >> 8) + (screenH >> 10) + (screenH >> 11) + (screenH >> 12);
      cellHeight = cellWidth;
      gapX = (screenH >> 7) + (screenH >> 10) + (screenH >> 12);
      gapY = gapX;
    }
    else
    {
      cellWidth = (screenW >> 4) + (screenW >> 6) + (screenW >> 8) + (screenW >> 9) + (screenW >> 10) + (screenW >> 11);
      cellHeight = cellWidth;
      gapX = (screenH >> 7) + (screenH >> 9) + (screenH >> 10) + (screenH >> 11) + (screenH >> 13);
      gapY = gapX;
    }

    columns = 8;
    rows = 2;
    // These are the cell sizes the grids use, scaled on each axis separately, so 240x320 gives
    // 15+7 = 22 by 20+2 = 22 pixels.
    cellWidth = (screenW >> 4) + (screenW >> 5);
    cellHeight = (screenH >> 4) + (screenH >> 7);

    int gridWidth = cellWidth * columns + gapX * (columns + 1);
    // Centres the grid across the board: (213 - 194) >> 1 = 9, so startX = 22 on a 240x320 screen.
    startX = offsetX + (boardWidth - gridWidth >> 1);
    secondStartX = startX;
    // The first grid starts 10 pixels below the board top and the second starts 8 pixels below the
    // board's vertical midpoint, giving 86 and 76 + 78 + 8 = 162 on a 240x320 screen.
    startY = offsetY + 8 + 2;
    secondStartY = offsetY + (boardHeight >> 1) + 8;

    labelX = offsetX + (screenW >> 4);
    // Each label starts 16 pixels above its grid's top, e.g. 70 and 146 on a 240x320 screen.
    labelY = startY - 16;
    label2X = offsetX + (screenW >> 4);
    label2Y = secondStartY - 16;
  }

  /**
   * Draws one slot's grid in the rectangle (x1, y1)-(x2, y2): a bordered frame, then sixteen
   * filled cells added to parent rather than to the frame, then one image per set state bit. The
   * count of sixteen is fixed, so it fills exactly two rows only while columns is 8.
   */
  private void buildGrid(int slot, Widget parent, int x1, int y1, int x2, int y2)
  {
    int[] rect = Rect.create(x1, y1, x2, y2);

    Widget frame = new Widget("", parent, null);
    frame.setBounds(rect);
    frame.backgroundState.setFillColor(0);
    frame.backgroundState.setBorderWidth(1);
    frame.backgroundState.setBorderTopColor(9116553);
    frame.backgroundState.setBorderRightColor(9116553);
    frame.backgroundState.setBorderBottomColor(9116553);
    frame.backgroundState.setBorderLeftColor(9116553);
    frame.backgroundState.setShadow(0);
    frame.backgroundState.setFillMode(1);
    frame.backgroundState.setAlign(8);
    frame.setPressed(false);
    frame.autoSize = false;
    frame.setScrollOptions(false, false);

    Widget[] cells = new Widget[16];

    int cellX = frame.bounds[0];
    // Rows start one gap below the frame's top, and each cell's x is the running edge plus gapX,
    // so a gap comes before every cell.
    int cellY = frame.bounds[1] + gapY;

    for (int col = 0; col < 16; col++)
    {
      // wrap to the second row once the first one is full
      if (col == columns)
      {
        cellY += cellHeight + gapY;
        // The second row restarts from the x1 passed in.
        cellX = x1;
      }

      int x = cellX + gapX;

      Rect.set(rect, x, cellY, x + cellWidth, cellY + cellHeight);

      Widget cell = new Widget("", parent, null);
      cell.setBounds(rect);
      cell.backgroundState.setFillColor(7432441);
      cell.backgroundState.setBorderWidth(1);
      cell.backgroundState.setBorderTopColor(7432441);
      cell.backgroundState.setBorderRightColor(7432441);
      cell.backgroundState.setBorderBottomColor(7432441);
      cell.backgroundState.setBorderLeftColor(7432441);
      cell.backgroundState.setShadow(0);
      cell.backgroundState.setFillMode(1);
      cell.backgroundState.setAlign(8);
      cell.setPressed(false);
      cell.autoSize = false;
      cell.setScrollOptions(false, false);
      cells[col] = cell;

      // Advances past this cell, and the next iteration adds the gap: with gapX 2 and width 22 the
      // cells of a row start at 2, 26, 50 pixels past the row's left edge.
      cellX = x + cellWidth;
    }

    int cellIndex = 0;

    // Bit 0 of stateMask is never read; bits 1 to 15 are paired with the scene body of the same
    // index.
    for (int index = 1; index < 16; index++)
    {
      if ((GameScreen2.slots.slotAt(slot).turn.stateMask >> index & 1) != 0)
      {
        // Images fill cells left to right in bit order, whichever bits are set: a mask with bits 1
        // and 3 set marks cells 0 and 1, using bodies 1 and 3. At most 15 bits are tested, so
        // cellIndex stays within the 16 cells.
        int[] cellBounds = cells[cellIndex].bounds;

        Widget mark = new Widget("", parent);
        mark.setBounds(Rect.inset(cellBounds, 1, 1));
        // The image id is 349 plus the body's colorKey minus one, so colorKey 1 selects image 349.
        mark.backgroundState.loadImage(349 + (GameScreen2.scene.getBody(index).colorKey - 1));
        mark.mirror = true;
        mark.setPressed(false);
        mark.autoSize = false;
        mark.setScrollOptions(false, false);

        cellIndex++;
      }
    }
  }
}
