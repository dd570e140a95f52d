/**
 * Builds a board summary screen: a bordered panel centred on the display, holding two labelled
 * grids of 16 cells, one grid per board in Engine.objectCache. Each grid is filled with an icon
 * for every tile its board holds. computeMetrics derives every position and size from the display
 * dimensions into fields, and initLayout reads those fields while creating components, so the
 * constructor must call them in that order. Every component is created with the same styling calls
 * and made invisible through setVisible(false).
 */
public final class BoardLayoutScreen extends BaseScreen
{
    /**
     * These layout fields are written only by computeMetrics and are pixel coordinates on the
     * screen.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int grid1X;
    private int grid1Y;
    private int grid2X;
    private int grid2Y;
    private int cellWidth;
    private int cellHeight;
    private int cellGapX;
    private int cellGapY;
    private int columns;
    private int rows;
    private int label1X;
    private int label1Y;
    private int label2X;
    private int label2Y;

    public BoardLayoutScreen(GameStage gameStage)
    {
        super(gameStage, 0);
        needsLayout = true;
        computeMetrics();
        initLayout();
    }
    
    private void initLayout()
    {
        titleHeight = 70;
        setBounds(Geometry.rect(0, 0, screenWidth, screenHeight));
        disabled = true;
        Registry.register(this);
        layout(false, false);
        title = Engine.getString(0xD00);
        needsLayout = true;
        setFlags(12288);
        setTitle("");
        getStage().setScrollable(true);
        setSelectedIndex(1);
        
        getStage().setWrapAround(true);
        Component prevRoute;
        (prevRoute = new Component("", this, null)).setBounds(Geometry.rect(panelX, panelY, panelX + panelWidth, panelY + panelHeight));
        prevRoute.style.setBackgroundColor(0);
        prevRoute.style.setBorderWidth(1);
        prevRoute.style.setNormalColor(0x8B1B89);
        prevRoute.style.setFocusColor(0x8B1B89);
        prevRoute.style.setPressedColor(0x8B1B89);
        prevRoute.style.setDisabledColor(0x8B1B89);
        prevRoute.style.setPaddingX(0);
        prevRoute.style.setPaddingY(1);
        prevRoute.style.setTextSize(8);
        prevRoute.setVisible(false);
        prevRoute.disabled = false;
        prevRoute.layout(false, false);
        
        Component board1Label;
        (board1Label = new Component("", this, null)).setImage(Engine.objectCache.get(0).getImage(), false);
        // Label bounds come from the font's measure of the label text plus 5 pixels each way,
        // anchored at a point computeMetrics puts 20 pixels above the first grid.
        board1Label.setBounds(Geometry.rect(label1X, label1Y, label1X + board1Label.style.getFont().stringWidth(board1Label.text, false, 0) + 5, 
                label1Y + board1Label.style.getFont().stringHeight(board1Label.text, false, 0) + 5));
        
        board1Label.disabled = false;
        board1Label.setVisible(false);
        
        // A grid frame holds eight cells plus nine gaps across (one before each cell and one after
        // the last) and two cells plus three gaps down. With 22-pixel cells and 2-pixel gaps that
        // is 194 by 50.
        int cellsAcross = cellWidth * columns + cellGapX * (columns + 1);
        int cellsDown = cellHeight * rows + cellGapY * (rows + 1);
        addCellRow(0, this, grid1X, grid1Y, grid1X + cellsAcross, grid1Y + cellsDown);
        
        Component board2Label;
        (board2Label = new Component("", this, null)).setImage(Engine.objectCache.get(1).getImage(), false);
        board2Label.setBounds(Geometry.rect(label2X, label2Y, label2X + board2Label.style.getFont().stringWidth(board2Label.text, false, 0) + 5, 
                label2Y + board2Label.style.getFont().stringHeight(board2Label.text, false, 0) + 5));
        
        board2Label.disabled = false;
        board2Label.setVisible(false);
        
        // Both grids have the same size and differ only in their top-left corner.
        addCellRow(1, this, grid2X, grid2Y, grid2X + cellsAcross, grid2Y + cellsDown);
    }
    
    private void computeMetrics()
    {
        int screenCX = Display2.getWidth();
        int screenCY = Display2.getHeight();
        // Panel width is 1/2 + 1/4 + 1/8 + 1/64 of the screen width: 120 + 60 + 30 + 3 = 213 for a
        // 240 by 320 display. Panel height is also taken from the width: 120 + 30 + 7 = 157.
        panelWidth = (screenCX >> 1) + (screenCX >> 2) + (screenCX >> 3) + (screenCX >> 6);
        panelHeight = (screenCX >> 1) + (screenCX >> 3) + (screenCX >> 5);
        // Shift binds looser than subtraction, so this is (screen - panel) / 2, which centres the
        // panel: (240 - 213) >> 1 = 13 across and (320 - 157) >> 1 = 81 down.
        panelX = screenCX - panelWidth >> 1;
        panelY = screenCY - panelHeight >> 1;
         
        // The gap always scales with the screen height; in portrait at 320 high it is 2 + 0 + 0 +
        // 0 + 0 = 2 pixels.
        if (screenCX > screenCY)
        {
            cellWidth = (screenCY >> 4) + (screenCY >> 8) + (screenCY >> 10) + (screenCY >> 11) + (screenCY >> 12);
            cellHeight = cellWidth;
            cellGapX = (screenCY >> 7) + (screenCY >> 10) + (screenCY >> 12);
            cellGapY = cellGapX;
        }
        else
        {
            cellWidth = (screenCX >> 4) + (screenCX >> 6) + (screenCX >> 8) + (screenCX >> 9) + (screenCX >> 10) + (screenCX >> 11);
            
            cellHeight = cellWidth;
            cellGapX = (screenCY >> 7) + (screenCY >> 9) + (screenCY >> 10) + (screenCY >> 11) + (screenCY >> 13);
            
            cellGapY = cellGapX;
        }
        
        columns = 8;
        rows = 2;
        // Cell width and height come from the screen width and height separately, so cells need
        // not be square: 15 + 7 = 22 wide for 240, and 20 + 2 = 22 high for 320.
        cellWidth = (screenCX >> 4) + (screenCX >> 5);
        cellHeight = (screenCY >> 4) + (screenCY >> 7);

        int cellsAcross = cellWidth * columns + cellGapX * (columns + 1);
        
        // The grid is centred across the panel: 13 + ((213 - 194) >> 1) = 22.
        grid1X = panelX + (panelWidth - cellsAcross >> 1);
        grid2X = grid1X;
        // The first grid starts 20 pixels below the panel top and the second 20 pixels below the
        // panel's midline, each with its label 20 pixels above it.
        grid1Y = panelY + 20;
        grid2Y = panelY + (panelHeight >> 1) + 20;
        label1X = panelX + (screenCX >> 4);
        label1Y = grid1Y - 20;        
        label2X = panelX + (screenCX >> 4);
        label2Y = grid2Y - 20;
    }
    
    /**
     * Creates a frame at the given corners, then 16 cells as two rows of columns, then an icon in
     * the next free cell for each tile the board holds. The local grid array is used only to place
     * the icons.
     */
    private void addCellRow(int board, Component owner, int x1, int y1, int x2, int y2)
    {
        int[] bounds = Geometry.rect(x1, y1, x2, y2);
        Component infoPanel;
        (infoPanel = new Component("", owner, null)).setBounds(bounds);
        infoPanel.style.setBackgroundColor(0);
        infoPanel.style.setBorderWidth(1);
        infoPanel.style.setNormalColor(0x8B1B89);
        infoPanel.style.setFocusColor(0x8B1B89);
        infoPanel.style.setPressedColor(0x8B1B89);
        infoPanel.style.setDisabledColor(0x8B1B89);
        infoPanel.style.setPaddingX(0);
        infoPanel.style.setPaddingY(1);
        infoPanel.style.setTextSize(8);
        infoPanel.setVisible(false);
        infoPanel.disabled = false;
        infoPanel.layout(false, false);
        
        Component[] grid = new Component[16];
        int posX = infoPanel.bounds[0];
        // The first row starts one gap below the frame top, and each cell is preceded by one gap
        // on its left.
        int posY = infoPanel.bounds[1] + cellGapY;
        
        for (int i = 0; i < 16; i++)
        {
            // start the second row of cells
            if (i == columns)
            {
                // Only i == columns is tested, so the 16 cells always form exactly two rows of 8.
                posY += cellHeight + cellGapY;
                posX = x1;
            }
            
            int cellX = posX + cellGapX;
            Geometry.setRect(bounds, cellX, posY, cellX + cellWidth, posY + cellHeight);
            
            Component cell;
            (cell = new Component("", owner, null)).setBounds(bounds);
            cell.style.setBackgroundColor(0x7168F9);
            cell.style.setBorderWidth(1);
            cell.style.setNormalColor(0x7168F9);
            cell.style.setFocusColor(0x7168F9);
            cell.style.setPressedColor(0x7168F9);
            cell.style.setDisabledColor(0x7168F9);
            cell.style.setPaddingX(0);
            cell.style.setPaddingY(1);
            cell.style.setTextSize(8);
            cell.setVisible(false);
            cell.disabled = false;
            cell.layout(false, false);
            
            grid[i] = cell;
            // With 2-pixel gaps and 22-pixel cells in a frame starting at x 22, cells start at 24,
            // 48, 72 and so on. The eighth cell ends at 214, two pixels inside the frame's right
            // edge at 216.
            posX = cellX + cellWidth;
        }

        // Tile ids 1 to 15 are tested, and each one present goes into the next free cell i. Icons
        // are therefore packed from the top-left with no holes, and at most 15 cells get one,
        // which keeps i inside grid.
        for (int i = 0, j = 1; j < 16; j++)
        {
            if (Engine.objectCache.get(board).hasCellAt(j))
            {
                Tile tile = Engine.menuCache.getTile(j);            
                
                Component tileIcon;
                (tileIcon = new Component("", owner)).setBounds(Geometry.inset(grid[i].bounds, 1, 1));
                // Icon frames start at 333 for tile index 1, so a tile whose index is 4 shows
                // frame 336.
                tileIcon.style.setIconFrame(333 + (tile.index - 1));
                tileIcon.setVisible(false);
                tileIcon.disabled = false;
                tileIcon.layout(false, false);
                i++;
            }
        }
    }
}
