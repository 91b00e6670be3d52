package com.oblelix.bizscan;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int lblStep1 = 2131230961;
        public static int lblStep2 = 2131230962;
        public static int btnPerms = 2131230823;
        public static int setupHeader = 2131231124;
        public static int setupBody = 2131231123;
        public static int btnNotif = 2131230822;
        public static int header = 2131230935;
        public static int btnTabBusiness = 2131230825;
        public static int btnTabPersonal = 2131230826;
        public static int btnScan = 2131230824;
        public static int btnMenu = 2131230821;
        public static int scanProgress = 2131231088;
        public static int list = 2131230969;
        public static int stat = 2131231156;
        public static int swipeHint = 2131231164;
        public static int tag = 2131231166;
        public static int sender = 2131231122;
        public static int body = 2131230813;
        public static int time = 2131231196;
        public static int dot = 2131230886;
        public static int trace = 2131231204;
        public static int btnCopy = 2131230819;
        public static int btnDismiss = 2131230820;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427357;
        public static int activity_crash = 2131427356;
        public static int row_item = 2131427431;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
        public static int intro_title = 2131689521;
        public static int intro_body = 2131689519;
        public static int intro_ok = 2131689520;
    }

    public static final class color {
        private color() {}
        public static int accent = 2131034137;
        public static int accent2 = 2131034138;
        public static int bg = 2131034147;
        public static int card = 2131034156;
        public static int card2 = 2131034157;
        public static int muted = 2131034730;
        public static int text = 2131034753;
        public static int white = 2131034756;
    }

    public static final class style {
        private style() {}
        public static int Theme_BizScan = 2131755538;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
    }
}
