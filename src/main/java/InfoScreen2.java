public final class InfoScreen2 extends WidgetScreen {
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

    public InfoScreen2(AppContext context) {
        super(context, 0);
        this.dirty = true;
        this.fastMode = Game.gameFlow.busy;
        this.maxHp = Game.config.maxHp;
        this.maxMp = Game.config.maxMp;
        this.gold = Game.config.getBonus();
        GameConfig config = Game.config;
        this.level = config.weightedCount(0, 1);
        this.rank = config.weightedCount(0, 2);
        this.score = config.sumWeightedCounts(0);
        this.bonus = config.weightedCount(0, 3);
        this.buildLayout();
    }

    private void buildLayout() {
        this.scrollStep = 20;
        this.setBounds(RectUtil.create(0, 0, this.width, this.height));
        this.scrollable = false;
        ScreenFactory.applyDefaults((Widget) this);
        this.setInteractive(false, false);
        this.dirty = true;
        this.getHost().setTitleVisible(true);
        this.getHost().setBackgroundId(445);
        this.getHost().setScrollBarVisible(true);
        this.style.setAlignment(2);
        this.contentWidth = ScreenSize.width();
        this.caption = Game.getText(7956);
        int margin = this.width >> 5;
        int lineHeight = this.style.getFont().textHeight("A", false, this.width) - 2;
        // eleven rows centred vertically
        int top = this.height - 11 * lineHeight >> 1;
        int valueX = (this.width >> 1) + (this.width >> 3);
        GameConfig config = Game.config;

        String text = Game.getText(7944);
        int[] rect = RectUtil.create(margin, top + 0 * lineHeight, this.width - margin, top + 1 * lineHeight);
        Widget label;
        (label = new Widget(text, this, rect)).style.setAlignment(2);
        label.setPressed(false);
        label.setInteractive(false, false);

        // label and value share one rect; the value starts at valueX
        rect = RectUtil.create(margin, top + 1 * lineHeight, this.width - margin, top + 2 * lineHeight);
        text = Game.getText(7936) + "" + config.getCount(0, 1);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.level;
        rect[0] = valueX;
        this.levelField = new Widget(text, this, rect);
        this.levelField.style.setAlignment(0);
        this.levelField.setPressed(false);
        label.setInteractive(false, false);
        this.levelField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 2 * lineHeight, this.width - margin, top + 3 * lineHeight);
        text = Game.getText(7938) + "" + config.getCount(0, 2);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.rank;
        rect[0] = valueX;
        this.rankField = new Widget(text, this, rect);
        this.rankField.style.setAlignment(0);
        this.rankField.setPressed(false);
        label.setInteractive(false, false);
        this.rankField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 3 * lineHeight, this.width - margin, top + 4 * lineHeight);
        text = Game.getText(7942) + "" + config.sumCounts(0);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.score;
        rect[0] = valueX;
        this.scoreField = new Widget(text, this, rect);
        this.scoreField.style.setAlignment(0);
        this.scoreField.setPressed(false);
        label.setInteractive(false, false);
        this.scoreField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 4 * lineHeight, this.width - margin, top + 5 * lineHeight);
        text = Game.getText(7940) + "" + config.getCount(0, 3);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.bonus;
        rect[0] = valueX;
        this.bonusField = new Widget(text, this, rect);
        this.bonusField.style.setAlignment(0);
        this.bonusField.setPressed(false);
        label.setInteractive(false, false);
        this.bonusField.setInteractive(false, false);

        text = Game.getText(7951);
        rect = RectUtil.create(margin, top + 5 * lineHeight, this.width - margin, top + 6 * lineHeight);
        (label = new Widget(text, this, rect)).style.setAlignment(2);
        label.setPressed(false);
        label.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 6 * lineHeight, this.width - margin, top + 7 * lineHeight);
        text = Game.getText(7949);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.maxHp;
        rect[0] = valueX;
        this.maxHpField = new Widget(text, this, rect);
        this.maxHpField.style.setAlignment(0);
        this.maxHpField.setPressed(false);
        label.setInteractive(false, false);
        this.maxHpField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 7 * lineHeight, this.width - margin, top + 8 * lineHeight);
        text = Game.getText(7945);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.maxMp;
        rect[0] = valueX;
        this.maxMpField = new Widget(text, this, rect);
        this.maxMpField.style.setAlignment(0);
        this.maxMpField.setPressed(false);
        label.setInteractive(false, false);
        this.maxMpField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 8 * lineHeight, this.width - margin, top + 9 * lineHeight);
        text = Game.getText(7953);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        int total = this.level + this.rank + this.score + this.bonus;
        text = "" + total;
        rect[0] = valueX;
        this.totalField = new Widget(text, this, rect);
        this.totalField.style.setAlignment(0);
        this.totalField.setPressed(false);
        label.setInteractive(false, false);
        this.totalField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 9 * lineHeight, this.width - margin, top + 10 * lineHeight);
        text = Game.getText(7947);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        text = "" + this.gold;
        rect[0] = valueX;
        this.goldField = new Widget(text, this, rect);
        this.goldField.style.setAlignment(0);
        this.goldField.setPressed(false);
        label.setInteractive(false, false);
        this.goldField.setInteractive(false, false);

        rect = RectUtil.create(margin, top + 10 * lineHeight, this.width - margin, top + 11 * lineHeight);
        text = Game.getText(7952);
        (label = new Widget(text, this, rect)).style.setAlignment(0);
        label.setPressed(false);
        int steps = Game.config.getScore();
        text = "" + steps;
        rect[0] = valueX;
        this.stepsField = new Widget(text, this, rect);
        this.stepsField.style.setAlignment(0);
        this.stepsField.setPressed(false);
        label.setInteractive(false, false);
        this.stepsField.setInteractive(false, false);

        this.setFooterText("");
        this.setTitle(12295);
    }

    public final boolean onActivate() {
        GameConfig config;
        if ((config = Game.config).mode == 5) {
            if (this.fastMode) {
                if (!config.isGameOver() && !config.isCompleted()) {
                    Game.config.startNext();
                } else {
                    this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 66), true);
                }
            } else if (Game.config.getScore() <= Game.config.getTierBonus(Game.config.getStageIndex())) {
                this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 64), true);
            } else {
                this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 13), true);
            }
        } else if (!config.isGameOver() && !config.isCompleted() || config.mode != 0) {
            switch (config.mode) {
                case 0:
                    this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 38), true);
                    break;
                case 1:
                    this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 39), true);
                    break;
                case 3:
                    Game.gameFlow.softKeyBar.reset();
                    Game.gameFlow.clearStack();
                    break;
                default:
                    break;
            }
        } else {
            this.getHost().switchTo(ScreenFactory.createScreen(this.getHost(), 66), true);
        }

        return true;
    }
}
