package com.galdedor.app;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {}
    }

    public static final class color {
        public static int launcher_background = 2130837508;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131296259;
        public static int brand_slogan = 2131296260;

        private string() {}
    }

    public static final class style {
        public static int Theme_Becoming = 2131361801;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131492864;
        public static int network_security_config = 2131492865;

        private xml() {}
    }
}
