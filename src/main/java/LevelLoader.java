    /**
     * Sets per-stage tuning on the shared game config. The constructor takes GameScreen2.config as
     * owner and marks it paused and active. Each onFrame call reads the owner's current stage and,
     * for stages 4 to 19, sets frameCount, spawnRate, depth and allowedBits, then appends RuleNode
     * items through addItem. The stage methods are near copies: all but two add the same six nodes
     * in the same order and differ only in those four numbers.
     */
    public final class LevelLoader extends DrawList {

        /**
         * The owner is reached through a static field, so these flag changes affect every other
         * reader of GameScreen2.config; frameCount starts at 4, the same value stage 4 sets.
         */
        public LevelLoader() {
            owner = GameScreen2.config;
            owner.paused = true;
            owner.active = true;
            frameCount = 4;
        }

        /**
         * Stages below 4 or above 19 match no case and leave every field and item as it was. Each
         * branch sets frameCount to its stage number; stage 12, for example, ends with frameCount
         * 12.
         */
        public final void onFrame() {
            int stage = owner.getCurrent();
            switch (stage) {
                case 4:
                    configureStage4();
                    break;
                case 5:
                    configureStage5();
                    break;
                case 6:
                    configureStage6();
                    break;
                case 7:
                    configureStage7();
                    break;
                case 8:
                    configureStage8();
                    break;
                case 9:
                    configureStage9();
                    break;
                case 10:
                    configureStage10();
                    break;
                case 11:
                    configureStage11();
                    break;
                case 12:
                    configureStage12();
                    break;
                case 13:
                    configureStage13();
                    break;
                case 14:
                    configureStage14();
                    break;
                case 15:
                    configureStage15();
                    break;
                case 16:
                    configureStage16();
                    break;
                case 17:
                    configureStage17();
                    break;
                case 18:
                    configureStage18();
                    break;
                case 19:
                    configureStage19();
                    break;
            }
        }

        /**
         * This is the baseline: spawnRate 2, depth 6 and allowedBits 24 (binary 11000, bits 3 and
         * 4), followed by the six nodes in the order most stages repeat.
         */
        private void configureStage4() {
            frameCount = 4;
            spawnRate = 2;
            depth = 6;
            allowedBits = 24;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));
            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));
            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Same as stage 4 except allowedBits 9, binary 1001, which sets bits 0 and 3.
         */
        private void configureStage5() {
            frameCount = 5;
            spawnRate = 2;
            depth = 6;
            allowedBits = 9;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Identical to stage 4 apart from frameCount.
         */
        private void configureStage6() {
            frameCount = 6;
            spawnRate = 2;
            depth = 6;
            allowedBits = 24;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Raises spawnRate to 4 and lowers depth to 4; allowedBits 4 leaves only bit 2 set.
         */
        private void configureStage7() {
            frameCount = 7;
            spawnRate = 4;
            depth = 4;
            allowedBits = 4;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * allowedBits 63 sets the low six bits, the value used by stages 8 through 16, 18 and 19.
         */
        private void configureStage8() {
            frameCount = 8;
            spawnRate = 2;
            depth = 4;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            // Only stage 8 adds this node, placed second, which gives seven items instead of six.
            addItem(new RuleNode(18, 0, 8));

            addItem(new RuleNode(17, 8, 0));
            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Stages 9 and 10 share every value except frameCount: spawnRate 6 and depth 4.
         */
        private void configureStage9() {
            frameCount = 9;
            spawnRate = 6;
            depth = 4;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        private void configureStage10() {
            frameCount = 10;
            spawnRate = 6;
            depth = 4;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Returns to spawnRate 2 and depth 6 with the full six-bit mask.
         */
        private void configureStage11() {
            frameCount = 11;
            spawnRate = 2;
            depth = 6;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Uses spawnRate 6 with depth 6, the same tuning as stages 15 and 19.
         */
        private void configureStage12() {
            frameCount = 12;
            spawnRate = 6;
            depth = 6;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Stages 13 and 14 match each other: spawnRate 4 and depth 4.
         */
        private void configureStage13() {
            frameCount = 13;
            spawnRate = 4;
            depth = 4;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        private void configureStage14() {
            frameCount = 14;
            spawnRate = 4;
            depth = 4;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        private void configureStage15() {
            frameCount = 15;
            spawnRate = 6;
            depth = 6;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        private void configureStage16() {
            frameCount = 16;
            spawnRate = 2;
            // Depth jumps to 86 here and in stage 18, far above the 4 or 6 used by every other
            // stage.
            depth = 86;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * allowedBits 32 leaves only bit 5 set, the top bit of the 63 mask the neighbouring stages
         * use.
         */
        private void configureStage17() {
            frameCount = 17;
            spawnRate = 4;
            depth = 4;
            allowedBits = 32;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Same values as stage 16 except frameCount.
         */
        private void configureStage18() {
            frameCount = 18;
            spawnRate = 2;
            depth = 86;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            addItem(new RuleNode(6, 0, 8));
            addItem(new RuleNode(15, 8, 16));
        }

        /**
         * Same tuning as stages 12 and 15.
         */
        private void configureStage19() {
            frameCount = 19;
            spawnRate = 6;
            depth = 6;
            allowedBits = 63;
            addItem(new RuleNode(0, 0, 8));
            addItem(new RuleNode(17, 8, 0));

            addItem(new RuleNode(2, 8, 0));
            addItem(new RuleNode(11, 8, 0));

            // Stage 19 leaves out the RuleNode(6, 0, 8) that the other stages add just before this
            // one, so it ends with five items.
            addItem(new RuleNode(15, 8, 16));
        }


    }
