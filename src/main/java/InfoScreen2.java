/**
 * Shows a read-only table of figures taken from GameScreen2.config and, when confirmed, decides
 * what comes next. The constructor copies the figures into fields and records whether
 * GameScreen2.gameFlow is busy. The copied figures are the weighted counts for types 1 to 3 of
 * group 0, their weighted sum, maxHp, maxMp and getBonus. buildLayout then turns these fields into
 * eleven rows of text widgets. onActivate reads config.mode together with the recorded busy flag,
 * then pushes a follow-up screen, starts the next round, or clears the screen stacks.
 */
public final class InfoScreen2 extends BaseScreen {
    public Widget levelField;
    public Widget rankField;
    public Widget scoreField;
    public Widget bonusField;
    public Widget maxHpField;
    public Widget maxMpField;
    public Widget totalField;
    public Widget goldField;
    public Widget stepsField;
    private int level;
    private int rank;
    private int score;
    private int bonus;
    private int maxHp;
    private int maxMp;
    private int gold;
    private boolean fastMode = false;
    private boolean dirty;
    private int scrollStep;

    public InfoScreen2(Display2 context) {
        super(context, 0);
        this.dirty = true;
        // Captured once here and used by onActivate, so a change to gameFlow.busy after the screen
        // opens does not alter where confirmation leads.
        this.fastMode = GameScreen2.gameFlow.busy;
        this.maxHp = GameScreen2.config.maxHp;
        this.maxMp = GameScreen2.config.maxMp;
        this.gold = GameScreen2.config.getBonus();
        GameProgress config = GameScreen2.config;
        // level, rank and bonus are config.weightedCount(0, k) for k = 1, 2 and 3, and score is
        // sumWeightedCounts(0); the total row later adds all four.
        this.level = config.weightedCount(0, 1);
        this.rank = config.weightedCount(0, 2);
        this.score = config.sumWeightedCounts(0);
        this.bonus = config.weightedCount(0, 3);
        // Must run last, since every value row formats one of the fields assigned above.
        this.buildLayout();
    }

    private void buildLayout() {
        this.scrollStep = 20;
        this.setBounds(Rect.create(0, 0, this.screenWidth, this.screenHeight));
        this.scrollable = false;
        ScreenFactory.applyTheme((Widget) this);
        this.setScrollOptions(false, false);
        this.dirty = true;
        this.getHost().setTitleVisible(true);
        this.getHost().setBackText(445);
        this.getHost().setScrollBarVisible(true);
        this.backgroundState.setAlign(2);
        this.fixedWidth = Display3.getWidth();
        this.title = GameScreen2.getText(7956);
        // margin is a thirty-second of the width on each side of every row, e.g. 240 >> 5 = 7 px
        // on a 240 px screen.
        int margin = this.screenWidth >> 5;
        // Row height is the palette's height for one line of "A", less 2.
        int lineHeight = this.backgroundState.getPalette().measureHeight("A", false, this.screenWidth) - 2;
        // eleven rows centred vertically
        int top = this.screenHeight - 11 * lineHeight >> 1;
        // In top above, the shift binds after the subtraction, so top = (height - 11 rows) / 2;
        // with a 320 px screen and 18 px rows that is (320 - 198) >> 1 = 61. valueX sits at five
        // eighths of the width: 120 + 30 = 150 on a 240 px screen.
        int valueX = (this.screenWidth >> 1) + (this.screenWidth >> 3);
        GameProgress config = GameScreen2.config;

        String text = GameScreen2.getText(7944);
        // Row i spans top + i*lineHeight to top + (i+1)*lineHeight between the margins; this first
        // row is a heading using alignment 2, while the data rows use 0.
        int[] rect = Rect.create(margin, top + 0 * lineHeight, this.screenWidth - margin, top + 1 * lineHeight);
        Widget label;
        (label = new Widget(text, this, rect)).backgroundState.setAlign(2);
        label.setPressed(false);
        label.setScrollOptions(false, false);

        // label and value share one rect; the value starts at valueX
        rect = Rect.create(margin, top + 1 * lineHeight, this.screenWidth - margin, top + 2 * lineHeight);
        // The label has the raw getCount(0, 1) appended to its text, while the value column shows
        // the weighted figure held in level.
        text = GameScreen2.getText(7936) + "" + config.getCount(0, 1);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.level;
        rect[0] = valueX;
        this.levelField = new Widget(text, this, rect);
        this.levelField.backgroundState.setAlign(0);
        this.levelField.setPressed(false);
        label.setScrollOptions(false, false);
        this.levelField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 2 * lineHeight, this.screenWidth - margin, top + 3 * lineHeight);
        text = GameScreen2.getText(7938) + "" + config.getCount(0, 2);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.rank;
        rect[0] = valueX;
        this.rankField = new Widget(text, this, rect);
        this.rankField.backgroundState.setAlign(0);
        this.rankField.setPressed(false);
        label.setScrollOptions(false, false);
        this.rankField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 3 * lineHeight, this.screenWidth - margin, top + 4 * lineHeight);
        // Same pattern for the totals: the label shows the raw sumCounts(0) and the value column
        // the weighted sum stored in score.
        text = GameScreen2.getText(7942) + "" + config.sumCounts(0);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.score;
        rect[0] = valueX;
        this.scoreField = new Widget(text, this, rect);
        this.scoreField.backgroundState.setAlign(0);
        this.scoreField.setPressed(false);
        label.setScrollOptions(false, false);
        this.scoreField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 4 * lineHeight, this.screenWidth - margin, top + 5 * lineHeight);
        text = GameScreen2.getText(7940) + "" + config.getCount(0, 3);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.bonus;
        rect[0] = valueX;
        this.bonusField = new Widget(text, this, rect);
        this.bonusField.backgroundState.setAlign(0);
        this.bonusField.setPressed(false);
        label.setScrollOptions(false, false);
        this.bonusField.setScrollOptions(false, false);

        // Second heading, between the four count rows above and the stat rows below, whose labels
        // carry no appended count.
        text = GameScreen2.getText(7951);
        rect = Rect.create(margin, top + 5 * lineHeight, this.screenWidth - margin, top + 6 * lineHeight);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(2);
        label.setPressed(false);
        label.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 6 * lineHeight, this.screenWidth - margin, top + 7 * lineHeight);
        text = GameScreen2.getText(7949);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.maxHp;
        rect[0] = valueX;
        this.maxHpField = new Widget(text, this, rect);
        this.maxHpField.backgroundState.setAlign(0);
        this.maxHpField.setPressed(false);
        label.setScrollOptions(false, false);
        this.maxHpField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 7 * lineHeight, this.screenWidth - margin, top + 8 * lineHeight);
        text = GameScreen2.getText(7945);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        text = "" + this.maxMp;
        rect[0] = valueX;
        this.maxMpField = new Widget(text, this, rect);
        this.maxMpField.backgroundState.setAlign(0);
        this.maxMpField.setPressed(false);
        label.setScrollOptions(false, false);
        this.maxMpField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 8 * lineHeight, this.screenWidth - margin, top + 9 * lineHeight);
        text = GameScreen2.getText(7953);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        // Computed here rather than read from config; with level 3, rank 5, score 10 and bonus 2
        // the row shows 20.
        int total = this.level + this.rank + this.score + this.bonus;
        text = "" + total;
        rect[0] = valueX;
        this.totalField = new Widget(text, this, rect);
        this.totalField.backgroundState.setAlign(0);
        this.totalField.setPressed(false);
        label.setScrollOptions(false, false);
        this.totalField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 9 * lineHeight, this.screenWidth - margin, top + 10 * lineHeight);
        text = GameScreen2.getText(7947);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        // gold holds config.getBonus() taken in the constructor, not the bonus field shown above.
        text = "" + this.gold;
        rect[0] = valueX;
        this.goldField = new Widget(text, this, rect);
        this.goldField.backgroundState.setAlign(0);
        this.goldField.setPressed(false);
        label.setScrollOptions(false, false);
        this.goldField.setScrollOptions(false, false);

        rect = Rect.create(margin, top + 10 * lineHeight, this.screenWidth - margin, top + 11 * lineHeight);
        text = GameScreen2.getText(7952);
        (label = new Widget(text, this, rect)).backgroundState.setAlign(0);
        label.setPressed(false);
        // Unlike the other values, this one is read from config.getScore() while the layout is
        // built instead of being copied in the constructor.
        int steps = GameScreen2.config.getScore();
        text = "" + steps;
        rect[0] = valueX;
        this.stepsField = new Widget(text, this, rect);
        this.stepsField.backgroundState.setAlign(0);
        this.stepsField.setPressed(false);
        label.setScrollOptions(false, false);
        this.stepsField.setScrollOptions(false, false);

        this.setFooterText("");
        this.setTitle(12295);
    }

    /**
     * Returns true in every branch. In mode 5 with the busy snapshot set, a game that is neither
     * over nor completed continues through startNext with no new screen; otherwise screen 66
     * opens. Without the snapshot, a getScore() at or below getTierBonus for the current stage
     * opens 64 (e.g. 120 against 150), and a higher score opens 13.
     */
    public final boolean onActivate() {
        GameProgress config;
        if ((config = GameScreen2.config).mode == 5) {
            if (this.fastMode) {
                if (!config.isGameOver() && !config.isCompleted()) {
                    GameScreen2.config.startNext();
                } else {
                    this.getHost().push(ScreenFactory.createScreen(this.getHost(), 66), true);
                }
            } else if (GameScreen2.config.getScore() <= GameScreen2.config.getTierBonus(GameScreen2.config.getStageIndex())) {
                this.getHost().push(ScreenFactory.createScreen(this.getHost(), 64), true);
            } else {
                this.getHost().push(ScreenFactory.createScreen(this.getHost(), 13), true);
            }
        } else if (!config.isGameOver() && !config.isCompleted() || config.mode != 0) {
            switch (config.mode) {
                case 0:
                    this.getHost().push(ScreenFactory.createScreen(this.getHost(), 38), true);
                    break;
                case 1:
                    this.getHost().push(ScreenFactory.createScreen(this.getHost(), 39), true);
                    break;
                case 3:
                    GameScreen2.gameFlow.softKeyBar.clearStack();
                    GameScreen2.gameFlow.clearStack();
                    break;
                default:
                    break;
            }
        } else {
            // Reached only in mode 0 once the game is over or completed.
            this.getHost().push(ScreenFactory.createScreen(this.getHost(), 66), true);
        }

        return true;
    }
}
