/**
 * Battle scene (id 5), reached from the loading scene. enter() handles one-off events and sets up
 * the session, camera and transitions, and may redirect to scene 12. update() plays the side-swap
 * animation once, keeps the first fighter's palette current and, when stepping ends, moves to
 * scene 6 or 12.
 */
public final class BattleScene extends BaseTransition {

    private boolean pendingRefresh;

    public final int getSceneId() {
        return 5;
    }

    public final void enter(Bundle bundle, int[] values, int mode, Callback callback) {
        attach(bundle);

        this.callback = callback;
        Session session = Game.session;

        // Event 64 resets the fighters and plays a sound, then is cleared so it runs once.
        if (Game.state.hasEvent(64)) {
            Game.fighters.reset();
            Game.session.sounds.play(1, 1073, true, true, 1);
            Game.state.clearEvent(64);
        }

        session.controlsEnabled = false;
        Session.view().hud().reset();
        Session.view().panel().close();

        if (!session.isResumed()) {
            session.needsRedraw = true;
        }

        session.setMode(2);
        session.start();
        Game.renderer.prepare();

        boolean changed = Game.world.camera.hasMoved();
        // The camera stops following; the second flag is true only when it has not moved, and a
        // moved camera also refreshes the view.
        Game.world.camera.setFollow(false, !changed);

        if (changed) {
            Session.refreshView();
        }

        // Intro transitions run only outside replays while entering before the intro is seen: area
        // 2 uses transition 4, others use 2, and a locked state jumps to scene 12.
        if (!Session.isReplay() && Game.state.entering && !Game.state.introSeen) {
            if (Game.state.area() == 2) {
                session.setTransition(4);
                Game.timer.clock.setRate(1);
            } else {
                session.setTransition(2);
                Game.timer.clock.setRate(1);
            }

            if (!Game.state.unlocked()) {
                session.changeScene(12, null, 0);
            }
        }

        // This runs after the intro block, so in mode 2 and area 6 it overrides that transition,
        // stops the clock and goes to scene 12.
        if (Game.state.mode == 2 && Game.state.area() == 6) {
            session.setTransition(1);
            Game.timer.clock.setRate(0);
            session.changeScene(12, null, 0);
        }

        // Only the first set event among 1, 2, 4 and 8 is handled per entry. Events 1 and 2 are
        // cleared only in the locked branch, so when unlocked they stay set.
        if (Game.state.hasEvent(1)) {
            if (!Game.state.unlocked()) {
                MessageBox box; (box = Game.resources.messageBox).show(Ui.message(box, 68), true);
                session.pushScene(15, null, 0);
                session.hold();
                Game.state.clearEvent(1);
            }
        } else if (Game.state.hasEvent(2)) {
            if (!Game.state.unlocked()) {
                MessageBox box; (box = Game.resources.messageBox).show(Ui.message(box, 69), true);
                session.pushScene(15, null, 0);
                session.hold();
                Game.state.clearEvent(2);
            }
        } else if (Game.state.hasEvent(4)) {
            if (!Game.state.unlocked()) {
                MessageBox box; (box = Game.resources.messageBox).show(Ui.message(box, 70), true);
                session.pushScene(15, null, 0);
                session.hold();
            } else {
                int result;
                // pickSide result 0 gives the first fighter colour 65024 with animation 337 and
                // the second 255 with 336; any other result swaps these and the sound. Both mark
                // swapped.
                if ((result = Game.pickSide(1)) == 0) {
                    session.sounds.play(1, 1041, true, true, 2);
                    Game.state.swapped = true;
                    Palette first = Game.fighters.first().look.palette;
                    Palette second = Game.fighters.second().look.palette;
                    first.color = 65024;
                    first.fadeColor = 65024;
                    Game.fighters.first().model.animation().play(337);
                    Game.fighters.second().model.animation().play(336);
                    second.color = 255;
                    second.fadeColor = 255;
                } else {
                    session.sounds.play(1, 1042, true, true, 2);
                    Game.state.swapped = true;
                    Palette first = Game.fighters.first().look.palette;
                    Palette second = Game.fighters.second().look.palette;
                    first.color = 255;
                    first.fadeColor = 255;
                    Game.fighters.first().model.animation().play(336);
                    Game.fighters.second().model.animation().play(337);
                    second.color = 65024;
                    second.fadeColor = 65024;
                }
            }
            Game.state.clearEvent(4);
        } else if (Game.state.hasEvent(8)) {
            if (!Game.state.unlocked()) {
                MessageBox box; (box = Game.resources.messageBox).show(Ui.message(box, 71), true);
                session.pushScene(15, null, 0);
                session.hold();
            } else {
                session.setTransition(4);
            }
            Game.state.clearEvent(8);
        }

        // Resetting this lets update() replay the swap refresh once after every entry.
        this.pendingRefresh = false;
    }

    public final boolean update(boolean force) {
        // The swap refresh runs once per entry, guarded by pendingRefresh.
        if (Game.state.swapped && !this.pendingRefresh) {
            Game.fighters.second().model.animation().restart();
            Game.fighters.second().model.animation().refresh();

            Session.view().effects().start();
            Session.view().effects().show();

            this.pendingRefresh = true;
        }

        Game.fighters.first().look.palette.update(Game.fighters.first());
        Game.fighters.first().look.palette.apply(Game.fighters.first());

        if (Game.session.step(true)) {
            checkFlash();
            return false;
        }

        // An unfinished session goes to scene 6. A finished one goes to scene 12 if there is a
        // next stage, otherwise to 6 unless replaying, when it stays.
        if (!Game.session.isFinished()) {
            Game.session.changeScene(6, null, 0);
        } else if (Session.hasNextStage()) {
            Game.renderer.mainSprite().detach();
            Game.renderer.mainSprite().halt();
            Game.session.changeScene(12, null, 0);
        } else if (!Session.isReplay()) {
            Game.renderer.mainSprite().halt();
            Game.session.changeScene(6, null, 0);
        }

        checkFlash();
        return false;
    }

    private static void checkFlash() {
        // The condition reads as (option 1 off and first cue ready) or (current fighter 0 and
        // fighter 0 cue ready). Only animations 336, 337, 478 and 479 play a cue.
        if (!Game.state.hasOption(1) && Game.fighters.first().cueReady || Game.fighters.current == 0 && Game.fighters.get(0).cueReady) {
            Game.fighters.first().cueReady = false;
            int flash;
            switch (flash = Game.fighters.first().model.animation().current) {
                case 336:
                    Game.session.sounds.playCue(336, 1046, true, true, 2);
                    break;
                case 337:
                    Game.session.sounds.playCue(337, 1043, true, true, 2);
                    break;
                case 478:
                    Game.session.sounds.playCue(478, 1044, true, true, 2);
                    break;
                case 479:
                    Game.session.sounds.playCue(479, 1045, true, true, 2);
                    break;
            }
        }
    }

    public final void onLeave() {
        Game.session.controlsEnabled = true;
    }
}
