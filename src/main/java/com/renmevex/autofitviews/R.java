package com.renmevex.autofitviews;

public final class R {
    public static final class attr {
        public static final int auto_background = 0x7f0100ab;
        public static final int auto_drawableBottom = 0x7f0100d9;
        public static final int auto_drawableLeft = 0x7f0100d6;
        public static final int auto_drawableRight = 0x7f0100d8;
        public static final int auto_drawableTop = 0x7f0100d7;
        public static final int auto_src = 0x7f0100ac;
        public static final int enabled_auto_fit = 0x7f010004;
        public static final int show_animation = 0x7f0100aa;
    }
    public static final class styleable {
        public static final int[] AUTO_FIT = { 0x7f010004 };
        public static final int AUTO_FIT_enabled_auto_fit = 0;
        public static final int[] IMG_ANIMATION = { 0x7f0100aa };
        public static final int IMG_ANIMATION_show_animation = 0;
        public static final int[] IMG_BACKGROUND = { 0x7f0100ab };
        public static final int IMG_BACKGROUND_auto_background = 0;
        public static final int[] IMG_SRC = { 0x7f0100ac };
        public static final int IMG_SRC_auto_src = 0;
        public static final int[] TEXTVIEW_DRAWABLE = { 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9 };
        public static final int TEXTVIEW_DRAWABLE_auto_drawableBottom = 3;
        public static final int TEXTVIEW_DRAWABLE_auto_drawableLeft = 0;
        public static final int TEXTVIEW_DRAWABLE_auto_drawableRight = 2;
        public static final int TEXTVIEW_DRAWABLE_auto_drawableTop = 1;
    }
    public static final class anim {
        public static final int alpha_action = 0x7f05000a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0900a3;
        public static final int AppTheme = 0x7f0900a4;
    }
}
