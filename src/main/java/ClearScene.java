/**
 * Clear scene (id 2): on entry it stops session layers 1 and 2, resets the player's move count,
 * silences audio and at once changes to scene 4, the loading scene.
 */
public final class ClearScene extends BaseTransition {

    public final int getSceneId() {
        return 2;
    }

    public final void enter(Bundle bundle, int[] values, int mode, Callback callback) {
        attach(bundle);
        this.callback = callback;
        Game.session.stopLayer(1);
        Game.session.stopLayer(2);
        Game.world.player.moveCount = 0;
        Audio.stopAll();
        Game.session.changeScene(4, null, 0);
    }

    public final boolean update(boolean force) {
        Game.session.step(true);
        return false;
    }

    public final void onLeave() {
    }
}
