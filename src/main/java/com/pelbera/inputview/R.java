package com.pelbera.inputview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int strokeSize = 2130969159;
        public static final int strokeStyle = 2130969160;
        public static final int viewBackgroundColor = 2130969265;

        private attr() {
        }
    }

    public static final class id {
        public static final int FILL = 2131296261;
        public static final int FILL_AND_STROKE = 2131296262;
        public static final int STROKE = 2131296267;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820593;

        private string() {
        }
    }

    public static final class styleable {
        public static final int PieChart_strokeSize = 0;
        public static final int PieChart_strokeStyle = 1;
        public static final int PieChart_viewBackgroundColor = 2;
        public static final int[] PieChart = {2130969159, 2130969160, 2130969265};

        private styleable() {
        }
    }
}
