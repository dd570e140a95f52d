/**
 * Loading scene (id 4), entered from ClearScene. enter() silences and clears everything, then
 * picks music, ambience and an optional intro sound from the game mode and level. update() waits
 * for session steps to finish, shows one message for mode 5 or a first visit in mode 2, and on the
 * next call switches to scene 5.
 */
public final class LoadingScene extends BaseTransition {

    private boolean dialogShown = false;

    public final int getSceneId() {
        return 4;
    }

    public final void enter(Bundle bundle, int[] values, int mode, Callback callback) {
        this.dialogShown = false;

        Game.state.resetTimers();
        Game.state.resetCounters();

        attach(bundle);

        this.callback = callback;
        Game.session.controlsEnabled = false;
        Game.world.camera.setFollow(false, false);

        Game.session.needsRedraw = true;
        caption = "";

        setAmbience(11014);

        int state = Game.state.mode;
        int track = 0;
        int playTrack = 0;
        int playIntro = 0;
        int count = Game.state.level();

        Audio.stopAll();
        Game.session.resetQueue();
        Game.renderer.foreground().clear();
        Game.renderer.background().clear();

        // The intro sound plays only on a first visit in mode 2 with no points and level 0.
        if (Game.state.firstVisit && state == 2 && Game.state.points() == 0 && count == 0) {
            playIntro = 1;
        }

        if (!Session.isReplay() && state != 4 && state != 2 && Game.state.hasOption(1)) {
            track = 0;
            playTrack = 1;
        }

        // The assignment runs only when not replaying and in mode 2, so track keeps 0 from the
        // branch above otherwise.
        if (!Session.isReplay() && state == 2 && (track = chooseMusic(count)) != -1) {
            playTrack = 1;
        }

        if (playTrack != 0) {
            int slot = Game.state.slot(1);
            Game.session.sounds.playMusic(slot, track, true, false, true, true, 2);
        }

        if (!Session.isReplay() && state == 2) {
            Object unused = null;
            int index = ItemTable.entryFor(Game.state.area());
            Game.session.sounds.play(0, index, true, true, 2);
        }

        if (playIntro != 0) {
            Game.session.sounds.play(1, 9728, true, true, 2);
        }
    }

    /**
     * Level 0 gives 6; level 2 and multiples of 3 above 3 (6, 9…) give 7; anything else, such as
     * 3, gives -1 and no music.
     */
    private static int chooseMusic(int mode) {
        int track = -1;
        if (mode == 0) {
            track = 6;
        }
        if (mode == 2 || mode % 3 == 0 && mode > 3) {
            track = 7;
        }
        return track;
    }

    public final boolean update(boolean force) {
        // While the session reports more to step, the scene stays.
        if (Game.session.step(true)) {
            return false;
        }

        // dialogShown makes each message appear once; the next call with nothing to step falls
        // through to the scene change.
        if (Game.state.mode == 5 && !dialogShown) {
            callback.show(Ui.message(Game.resources.messageBox, 15), true);
            dialogShown = true;
        } else if (!dialogShown && Game.state.firstVisit && Game.state.mode == 2) {
            callback.show(Ui.message(Game.resources.messageBox, 73), true);
            dialogShown = true;
        } else {
            Game.session.changeScene(5, null, 0);
        }

        return false;
    }

    public final void onLeave() {
        Game.session.controlsEnabled = true;
    }
}
