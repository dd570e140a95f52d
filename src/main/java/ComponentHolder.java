    public final class ComponentHolder extends Registry {

        public final ValueSelector getMainTimer() {
            return (ValueSelector) get(0);
        }

        public final CrosshairOverlay getAudio() {
            return (CrosshairOverlay) get(1);
        }

        public final ZoomEffect getInput() {
            return (ZoomEffect) get(2);
        }

        public final Graphics2 getScreen() {
            return (Graphics2) get(3);
        }

        public final InfoPanel getMusic() {
            return (InfoPanel) get(4);
        }

        public final InfoScreen getScore() {
            return (InfoScreen) get(5);
        }

        public final ToggleSprite getStats() {
            return (ToggleSprite) get(6);
        }

    }
