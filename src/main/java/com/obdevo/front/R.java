package com.obdevo.front;

/**
 * R (Resources) es una clase especial generada en tiempo de compilación.
 * Funciona como un índice central que conecta tu código Java con tus archivos 
 * de recursos (Drawables, Strings, Colores, IDs de vistas, etc.).
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int launcher_background = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int art_01 = 0x7f040000;
        public static int cash_01 = 0x7f040001;
        public static int ic_launcher_background = 0x7f040008;
        public static int ic_launcher_foreground = 0x7f040009;
        public static int ic_launcher_foreground_inset = 0x7f04000a;
        public static int ic_launcher_legacy = 0x7f04000b;
        public static int ic_launcher_monochrome = 0x7f04000c;
        public static int off_01 = 0x7f04001a;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
}
