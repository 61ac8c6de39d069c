package pro.branerio.app;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        private mipmap() {}
    }

    public static final class drawable {
        public static int tv_banner = 0x7f050064;
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0c0001;
        public static int tab_home = 0x7f0c0088;
        public static int tab_live = 0x7f0c0089;
        public static int tab_vod = 0x7f0c008c;
        public static int tab_mylist = 0x7f0c008a;
        public static int tab_profile = 0x7f0c008b;
        private string() {}
    }

    public static final class style {
        public static int Theme_BraneRioPro = 0x7f0d002f;
        private style() {}
    }
}
