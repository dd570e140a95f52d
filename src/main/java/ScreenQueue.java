/*
 * Collects screens to be shown later, each wrapped in a QueuedAction with a kind code, the screen
 * and the caller's flags. Every add method builds its screen on the game flow's soft key bar and
 * sets it inactive. It then appends the entry to one shared Vector and returns the last index. pop
 * removes from the end, so entries come back in reverse order of adding. Text and image popups
 * come from ScreenFactory, while help and message screens are type 33 frames whose frame and text
 * ids are read from DataTree nodes under music values 1 and 2.
 */
import java.util.Vector;

// Queue of pending UI screens
public final class ScreenQueue {
    private Vector actions = new Vector(10);
    /**
     * Reset to null by clear; nothing else in this class reads or sets it.
     */
    public BaseScreen screen;

    public final boolean isEmpty() {
        if (this.actions.size() == 0) return true;
        return false;
    }

    /**
     * Shortcut for a text popup with both flags true and last value 2, the same arguments
     * StateController passes explicitly.
     */
    public final int addScreen(int i, int i2) {
        return addTextScreen(i, i2, true, true, 2);
    }

    /**
     * The kind code i is passed through unchanged. The returned index is size minus one, which is
     * the new entry only when the popup was created.
     */
    public final int addTextScreen(int i, int i2, boolean z, boolean z2, int i3) {
        BaseScreen textScreen = ScreenFactory.createPopup(GameScreen2.gameFlow.softKeyBar, GameScreen2.getText(i2));
        textScreen.active = false;
        QueuedAction queuedAction = new QueuedAction(i, textScreen, z, z2, i3);
        if (textScreen != null) {
            this.actions.addElement(queuedAction);
        }
        return this.actions.size() - 1;
    }

    /**
     * addTextScreen for callers that pass the input grab as a number: nonzero grabs the input.
     */
    public final int show(int i, int i2, boolean z, int grab, int i3) {
        return addTextScreen(i, i2, z, grab != 0, i3);
    }

    // Help page last opened from the episode help; 402 is used until one has been opened
    private static int lastHelpId = 0;
    /**
     * Like addTextScreen, but the popup shows image i and the kind is always 1, so here i selects
     * the image, not the kind.
     */
    public final int addIndexedScreen(int i, int i2, boolean z, boolean z2, int i3) {
        BaseScreen textScreen = ScreenFactory.createImagePopup(GameScreen2.gameFlow.softKeyBar, GameScreen2.getText(i2), i);
        textScreen.active = false;
        QueuedAction queuedAction = new QueuedAction(1, textScreen, z, z2, i3);
        if (textScreen != null) {
            this.actions.addElement(queuedAction);
        }
        return this.actions.size() - 1;
    }

    /**
     * Picks a frame id and a text id for one help page and builds a type 33 scrolling frame from
     * them. Each branch adds the same Move effect, built from the bounds and a copy shifted one
     * display width left, over 700.
     */
    public final int addHelpScreen(int i, int i2, boolean z, boolean z2, boolean z3, boolean z4, int i3) {
        GameProgress gameProgress = GameScreen2.config;
        ScrollingMenuScreen scrollingMenuScreen = null;
        Display2 display = GameScreen2.gameFlow.softKeyBar;
        // Values 6 and 7 are the two pages of the current episode. With getCurrent() at 5 and i2
        // at 7, episodeIdx is 1 and page is 1. An index at or past the episode count falls back to
        // 0.
        if (i2 == 6 || i2 == 7) {
            int episodeIdx = gameProgress.getCurrent() - 4;
            int page = i2 - 6;
            int episodeBase = GameScreen2.music.getValue(1);
            if (episodeIdx >= DataTree.childCount(episodeBase)) episodeIdx = 0;
            int episodeNode = DataTree.child(DataTree.child(episodeBase, episodeIdx), 0);
            int frameId = DataTree.resolve(DataTree.child(DataTree.child(episodeNode, page), 1));
            // Remembered so that a later request with i2 equal to 4 reopens this episode's frame.
            lastHelpId = frameId;
            scrollingMenuScreen = (ScrollingMenuScreen) GameScreen2.ui.createFrame(display, 33, frameId);
            scrollingMenuScreen.typeCode = 33;
            scrollingMenuScreen.menu.setText(GameScreen2.getText(DataTree.resolve(DataTree.child(DataTree.child(episodeNode, page), 0))), true);
            scrollingMenuScreen.addEffect(new Move(scrollingMenuScreen.bounds, Rect.offset(scrollingMenuScreen.bounds, -Display3.getWidth(), 0), scrollingMenuScreen.bounds, 700, 0, Easing.standard()), 0);
        } else {
            // All other pages read node 34 under entry i of music value 2. Child i2 of that node
            // holds the text id at child 0 and the frame id at child 1.
            int helpIdx = GameScreen2.music.getValue(2);
            int helpNode = DataTree.child(DataTree.child(helpIdx, i), 34);
            // Page 4 takes its text from the help node but its frame from lastHelpId, which is 402
            // until an episode page has been shown.
            if (i2 == 4) {
                if (lastHelpId == 0) lastHelpId = 402;
                scrollingMenuScreen = (ScrollingMenuScreen) GameScreen2.ui.createFrame(display, 33, lastHelpId);
                scrollingMenuScreen.typeCode = 33;
                scrollingMenuScreen.menu.setText(GameScreen2.getText(DataTree.resolve(DataTree.child(DataTree.child(helpNode, i2), 0))), true);
                scrollingMenuScreen.addEffect(new Move(scrollingMenuScreen.bounds, Rect.offset(scrollingMenuScreen.bounds, -Display3.getWidth(), 0), scrollingMenuScreen.bounds, 700, 0, Easing.standard()), 0);
            } else if (i2 == 10 || i2 == 5) {
                scrollingMenuScreen = (ScrollingMenuScreen) GameScreen2.ui.createFrame(display, 33, DataTree.resolve(DataTree.child(DataTree.child(helpNode, 5), 1)));
                scrollingMenuScreen.typeCode = 33;
                String text = null;
                if (i2 == 5) {
                    text = GameScreen2.getText(DataTree.resolve(DataTree.child(DataTree.child(helpNode, i2), 0)));
                } else {
                    text = GameScreen2.getText(12821);
                }
                scrollingMenuScreen.menu.setText(text, true);
                scrollingMenuScreen.menu.backgroundState.setAlign(2);
                scrollingMenuScreen.menu.backgroundState.setMargin(15);
                display.upperPanel.active = false;
                scrollingMenuScreen.addEffect(new Move(scrollingMenuScreen.bounds, Rect.offset(scrollingMenuScreen.bounds, -Display3.getWidth(), 0), scrollingMenuScreen.bounds, 700, 0, Easing.standard()), 0);
            } else {
                int frameId = DataTree.resolve(DataTree.child(DataTree.child(helpNode, i2), 1));
                scrollingMenuScreen = (ScrollingMenuScreen) GameScreen2.ui.createFrame(display, 33, frameId);
                scrollingMenuScreen.typeCode = 33;
                scrollingMenuScreen.menu.setText(GameScreen2.getText(DataTree.resolve(DataTree.child(DataTree.child(helpNode, i2), 0))), true);
                scrollingMenuScreen.menu.backgroundState.setAlign(2);
                scrollingMenuScreen.addEffect(new Move(scrollingMenuScreen.bounds, Rect.offset(scrollingMenuScreen.bounds, -Display3.getWidth(), 0), scrollingMenuScreen.bounds, 700, 0, Easing.standard()), 0);
            }
        }
        // With z the screen runs in two phases: prepareTransition, then two Animations on the
        // background state from 0 to 15 over 200, differing only in their last argument.
        if (z && scrollingMenuScreen != null) {
            scrollingMenuScreen.twoPhase = z;
            scrollingMenuScreen.prepareTransition();
            scrollingMenuScreen.addEffect(new Animation(scrollingMenuScreen.backgroundState, 0, 15, 200, 0, Easing.standard(), 0), 0);
            scrollingMenuScreen.addEffect(new Animation(scrollingMenuScreen.backgroundState, 0, 15, 200, 0, Easing.standard(), 1), 0);
        }
        // z2 sets animating, and z3 and z4 go into the kind 2 entry. When z4 is false, the footer
        // and title text are blanked.
        if (scrollingMenuScreen != null) {
            scrollingMenuScreen.animating = z2;
            QueuedAction queuedAction = new QueuedAction(2, scrollingMenuScreen, z3, z4, i3);
            queuedAction.target.active = false;
            this.actions.addElement(queuedAction);
            if (!z4) {
                scrollingMenuScreen.setFooterText("");
                scrollingMenuScreen.setTitleText("");
            }
        }
        return this.actions.size() - 1;
    }

    /**
     * Always uses the frame of help page 0 under entry 1, shows text i2, and is always two-phase
     * with the same two animations as addHelpScreen.
     */
    public final int addMessageScreen(int i, int i2, boolean z, boolean z2, int i3) {
        StageScreen stageScreen = GameScreen2.gameFlow.softKeyBar;
        int helpBase = GameScreen2.music.getValue(2);
        int helpNode = DataTree.child(DataTree.child(helpBase, 1), 34);
        int frameId = DataTree.resolve(DataTree.child(DataTree.child(helpNode, 0), 1));
        ScrollingMenuScreen messageScreen = (ScrollingMenuScreen) GameScreen2.ui.createFrame(stageScreen, 33, frameId);
        messageScreen.typeCode = 33;
        messageScreen.menu.setText(GameScreen2.getText(i2), true);
        messageScreen.twoPhase = true;
        messageScreen.prepareTransition();
        messageScreen.addEffect(new Animation(messageScreen.backgroundState, 0, 15, 200, 0, Easing.standard(), 0), 0);
        messageScreen.addEffect(new Animation(messageScreen.backgroundState, 0, 15, 200, 0, Easing.standard(), 1), 0);
        QueuedAction queuedAction = new QueuedAction(2, messageScreen, z, z2, i3);
        if (messageScreen != null) {
            messageScreen.active = false;
            this.actions.addElement(queuedAction);
        }
        return this.actions.size() - 1;
    }

    /**
     * Kind 3 entry for dialog i. Unlike the other add methods, the entry is appended even when the
     * factory returns null, so pop can return an entry without a screen.
     */
    public final int addDialogScreen(int i, boolean z, boolean z2, int i2) {
        StageScreen stageScreen = GameScreen2.gameFlow.softKeyBar;
        BaseScreen createDialogScreen = ScreenFactory.createDialogScreen(stageScreen, i);
        QueuedAction queuedAction = new QueuedAction(3, createDialogScreen, z, z2, i2);
        if (createDialogScreen != null) {
            createDialogScreen.active = false;
        }
        this.actions.addElement(queuedAction);
        return this.actions.size() - 1;
    }

    /**
     * Removes and returns the newest entry, or null when the queue is empty.
     */
    public final QueuedAction pop() {
        QueuedAction queuedAction = null;
        if (this.actions.size() != 0) {
            queuedAction = (QueuedAction) this.actions.elementAt(this.actions.size() - 1);
            this.actions.removeElementAt(this.actions.size() - 1);
        }
        return queuedAction;
    }

    public final void clear() {
        this.actions.removeAllElements();
        this.screen = null;
    }
}
