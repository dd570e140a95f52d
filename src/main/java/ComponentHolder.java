    /*
     * Builds a fixed set of twelve HUD views and passes each input pass and each paint pass to the
     * visible ones in slot order. The constructor fills every slot once. The typed getters cast a
     * slot back to its concrete class. handleInput and paint both walk the slots from 0 upward.
     */
    import javax.microedition.lcdui.Graphics;

    // The HUD parts of one player slot, by index: 0 aimer, 1 crosshair, 2 power gauge, 3 screen,
    // 4 match controller, 5 score, 6 toggle, 7-11 left and right panels, footer, left, right.
    public final class ComponentHolder extends Registry {

        /**
         * Each slot's type must match the cast in its getter; storing anything but a ToggleSprite
         * at 6, for example, would make getStats throw ClassCastException.
         */
        public ComponentHolder() {
            set(0, new ValueSelector());
            set(1, new CrosshairOverlay());
            set(2, new ZoomEffect());
            set(3, new DualPanelView());
            set(4, new InfoPanel());
            set(5, new DualPanelView());
            set(6, new ToggleSprite());
            // Fills slots 7 through 11 with five separate DualPanelView instances, one for each
            // getter from getLeftPanel to getRight.
            for (int i = 7; i < 12; i++) {
                set(i, new DualPanelView());
            }
        }

        public final ValueSelector getAimer() {
            return (ValueSelector) get(0);
        }

        public final CrosshairOverlay getState() {
            return (CrosshairOverlay) get(1);
        }

        public final ZoomEffect getMotion() {
            return (ZoomEffect) get(2);
        }

        public final View getScreen() {
            return (View) get(3);
        }

        public final InfoPanel getController() {
            return (InfoPanel) get(4);
        }

        /**
         * Returns the same slot-4 object as getController, so both names share one InfoPanel.
         */
        public final InfoPanel getLevel() {
            return (InfoPanel) get(4);
        }

        public final View getScore() {
            return (View) get(5);
        }

        public final ToggleSprite getStats() {
            return (ToggleSprite) get(6);
        }

        public final View getLeftPanel() {
            return (View) get(7);
        }

        public final View getRightPanel() {
            return (View) get(8);
        }

        public final View getFooter() {
            return (View) get(9);
        }

        public final View getLeft() {
            return (View) get(10);
        }

        public final View getRight() {
            return (View) get(11);
        }

        public final void handleInput(KeyState keys) {
            // Every slot is cast to View here, so each stored object has to be a View; hidden
            // parts get no input.
            for (int i = 0; i < size(); i++) {
                View part = (View) get(i);
                if (part.visible) {
                    part.handleEvent(keys);
                }
            }
        }

        public final void paint(Graphics g) {
            // Later slots paint after earlier ones, so slot 11 is drawn last.
            for (int i = 0; i < size(); i++) {
                View part = (View) get(i);
                if (part.visible) {
                    part.paintPanels(g);
                }
            }
        }

    }
