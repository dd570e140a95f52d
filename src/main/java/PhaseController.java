/**
 * Maps phase numbers from selection and confirmation onto slot masks, sounds and event triggers
 * for the two slots. Both handlers then flush pending events and advance GameScreen2.gameFlow when
 * the events report finished. Phase 2 in onSelect and onConfirm are mirror images, swapping 364
 * and 365 and the masks 255 and 65024.
 */
public final class PhaseController extends ActionListener {
    public final void onSelect(int phase, Display2 display) {
        // Phases other than 0 and 2 change nothing here but still reach the flush and proceed
        // checks.
        switch (phase) {
            case 0:
                DrawList firstList = GameScreen2.slots.slotAt(0).switcher.current;
                Object placeholder = null;
                firstList.maskA = 65535;
                firstList.maskB = 65023;
                break;
            case 2:
                GameScreen2.events.exitRequested = true;
                firstList = GameScreen2.slots.slotAt(0).switcher.current;
                DrawList secondList = GameScreen2.slots.slotAt(1).switcher.current;
                firstList.maskA = 65024;
                firstList.maskB = 65024;
                GameScreen2.slots.slotAt(0).play(365);
                GameScreen2.slots.slotAt(1).play(364);
                secondList.maskA = 255;
                secondList.maskB = 255;
        }

        if (GameScreen2.events.hasPending()) {
            GameScreen2.events.flush();
        }

        if (GameScreen2.events.isFinished()) {
            GameScreen2.gameFlow.proceed();
        }

    }

    public final void onConfirm(int phase, Display2 display) {
        switch (phase) {
            case 0:
                GameScreen2.slots.slotAt(0).switcher.current.advance(false);
                GameScreen2.slots.slotAt(1).switcher.current.advance(false);
                break;
            // Phase 1 opens dialog 14 and clears quaternary flag 128; phase 3 only triggers event
            // 4.
            case 1:
                GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
                GameScreen2.events.clearQuaternaryFlags(128);
                break;
            case 2:
                GameScreen2.events.exitRequested = true;
                DrawList firstList = GameScreen2.slots.slotAt(0).switcher.current;
                DrawList secondList = GameScreen2.slots.slotAt(1).switcher.current;
                firstList.maskA = 255;
                firstList.maskB = 255;
                GameScreen2.slots.slotAt(0).play(364);
                GameScreen2.slots.slotAt(1).play(365);
                secondList.maskA = 65024;
                secondList.maskB = 65024;
                break;
            case 3:
                GameScreen2.events.trigger(4);
        }

        if (GameScreen2.events.hasPending()) {
            GameScreen2.events.flush();
        }

        if (GameScreen2.events.isFinished()) {
            GameScreen2.gameFlow.proceed();
        }

    }

    /**
     * Flushes pending events, then always pushes screen 81 regardless of event state.
     */
    public final void onCancel(Display2 display) {
        if (GameScreen2.events.hasPending()) {
            GameScreen2.events.flush();
        }

        display.push(ScreenFactory.createScreen(display, 81), true);
    }
}
