public final class PhaseController extends Controller {
    public final void applyEnterPhase(int phase, Display2 display) {
        switch (phase) {
            case 0:
                DrawList firstList = Game.slots.getFirst().layout.drawList;
                Object placeholder = null;
                firstList.primaryMask = 65535;
                firstList.secondaryMask = 65023;
                break;
            case 2:
                Game.config.exitRequested = true;
                firstList = Game.slots.getFirst().layout.drawList;
                DrawList secondList = Game.slots.getSecond().layout.drawList;
                firstList.primaryMask = 65024;
                firstList.secondaryMask = 65024;
                Game.slots.getFirst().current.getAnimator().play(365);
                Game.slots.getSecond().current.getAnimator().play(364);
                secondList.primaryMask = 255;
                secondList.secondaryMask = 255;
        }

        if (Game.events.hasPending()) {
            Game.events.dismiss();
        }

        if (Game.events.isFinished()) {
            Game.gameFlow.proceed();
        }

    }

    public final void applyExitPhase(int phase, Display2 display) {
        switch (phase) {
            case 0:
                Game.slots.getFirst().layout.drawList.advance(false);
                Game.slots.getSecond().layout.drawList.advance(false);
                break;
            case 1:
                Game.events.messages.showText(14, true, true, 2);
                Game.config.clearQuaternaryFlags(128);
                break;
            case 2:
                Game.config.exitRequested = true;
                DrawList firstList = Game.slots.getFirst().layout.drawList;
                DrawList secondList = Game.slots.getSecond().layout.drawList;
                firstList.primaryMask = 255;
                firstList.secondaryMask = 255;
                Game.slots.getFirst().current.getAnimator().play(364);
                Game.slots.getSecond().current.getAnimator().play(365);
                secondList.primaryMask = 65024;
                secondList.secondaryMask = 65024;
                break;
            case 3:
                Game.events.trigger(4);
        }

        if (Game.events.hasPending()) {
            Game.events.dismiss();
        }

        if (Game.events.isFinished()) {
            Game.gameFlow.proceed();
        }

    }

    public final void finishSetup(Display2 display) {
        if (Game.events.hasPending()) {
            Game.events.dismiss();
        }

        display.setScreen(ScreenFactory.createScreen(display, 81), true);
    }
}
