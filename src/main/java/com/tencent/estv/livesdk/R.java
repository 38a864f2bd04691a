package com.tencent.estv.livesdk;

public final class R {

    private R() {}

    public static final class layout {
        public static final int activity_load = 0x7f090000;

        private layout() {}
    }

    public static final class style {
        public static final int troop_Transparent = 0x7f0d002c;
        public static final int troop_normal = 0x7f0d002d;

        private style() {}
    }

    public static final class id {
        public static final int container = 0x7f07001a;

        private id() {}
    }
}
