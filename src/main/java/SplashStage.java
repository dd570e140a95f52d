/*
 * Game state 0. On entry it resets controller flags, counts and effects. It also applies flat,
 * REPLACE, depth-write-only modes to the scene group, resets the scene and camera, and plays the
 * speed-based volume track. In modes 4 and 2 it plays event effect 3. In other modes it shows a
 * splash screen. update adds speed to a timer on every call. After the splash has ticked, a key
 * press or a full timer closes it and plays effect 1.
 */
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.PolygonMode;

public final class SplashStage extends State {

    private boolean splashReady;
    private int speed;
    private boolean started;
    private SplashScreen splash;
    private int timer;

    public SplashStage() {
        splashReady = false;
        // speed is added each update. From 0, the timer passes 4095 on the 11th update (407×11 =
        // 4477) and passes 65535 on the 162nd (407×162 = 65934).
        speed = 407;
    }

    public final int getStateId() {
        return 0;
    }

    public final void enter(Context context, int[] setupParams, int direction, ScreenStack transitionMgr) {
        attach(context);
        this.stack = transitionMgr;
        started = false;
        GameScreen2.events.setFlags(1);
        GameScreen2.events.clearFlags(2);
        GameScreen2.config.resetCounts();
        if (GameScreen2.assets.effects.isRunning()) {
            GameScreen2.assets.effects.stop();
            GameScreen2.assets.effects.reset(false, true);
        }
        CompositingMode comp = new CompositingMode();
        comp.setBlending(CompositingMode.REPLACE);
        comp.setAlphaWriteEnable(false);
        comp.setDepthTestEnable(false);
        // Depth testing is off but depth writes stay on, so the scene draws in submission order
        // and still fills the depth buffer.
        comp.setDepthWriteEnable(true);
        PolygonMode poly = new PolygonMode();
        poly.setShading(PolygonMode.SHADE_FLAT);
        poly.setLocalCameraLightingEnable(false);
        poly.setTwoSidedLightingEnable(false);
        poly.setPerspectiveCorrectionEnable(true);
        SceneUtil.applyModes(GameScreen2.loader.sceneGroup, comp, poly);
        // Mode four and mode 2 reset the effects. Every other mode restarts them.
        if (GameScreen2.config.isModeFour()) {
            GameScreen2.assets.effects.reset(false, true);
        } else if (GameScreen2.config.mode == 2) {
            GameScreen2.assets.effects.reset(false, true);
        } else {
            GameScreen2.assets.effects.restart();
        }
        GameScreen2.events.clearSecondaryFlags(1);
        GameScreen2.events.clearSecondaryFlags(2);
        GameScreen2.assets.particles.index = 0;
        if (GameScreen2.config.mode == 4 || GameScreen2.config.mode == 2) {
            GameScreen2.events.playEffect(3, null, 0);
        } else if (!started) {
            splash = (SplashScreen) ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 36);
            GameScreen2.gameFlow.show(splash, false);
            started = true;
        }
        GameScreen2.loader.resetScene();
        Camera2 c = GameScreen2.assets.animator;
        c.mode = 2;
        SceneView.setEffectEnabled(1);
        // A nonzero direction starts the timer at 65535. The first update then crosses both
        // thresholds, so the splash can close at once.
        timer = direction == 0 ? 0 : 65535;
        splashReady = false;
        SoundPlayer.getInstance().playVolumeTrack(GameScreen2.config.getSpeed());
    }

    public final boolean update(boolean renderFlag) {
        GameScreen2.events.update(true);
        timer += speed;
        // onTick runs once, the first time the timer reaches 4095. Closing is allowed only after
        // that.
        if (timer >= 4095 && !splashReady) {
            splash.onTick();
            splashReady = true;
        }
        if ((KeyState.isJustPressed(0x204020) || timer >= 65535) && splashReady) {
            // The pop is guarded by started, so it happens once. The controller and effect calls
            // run on every update where the condition holds.
            if (started) {
                GameScreen2.gameFlow.softKeyBar.pop(true);
                started = false;
            }
            GameScreen2.events.useDefaultController();
            GameScreen2.events.playEffect(1, null, 0);
        }
        return false;
    }

    public final void exit() {
        splash = null;
    }
}
