package com.pelmenix.resources;

public final class R {
    private R() {}

    public static final class layout {

        private layout() {}

        public static final int banner_layout = 2131558444;
        public static final int video_layout = 2131558607;
        public static final int web_layout = 2131558608;
        public static final int loading_alert=2131558482;
    }



    public static final class id {
        private id() {}
        public static final int id_skiptext = 2131362152;
        public static final int id_web = 2131362155;
        public static final int id_videoview = 2131362154;
        public static final int id_btn_skip = 2131362146;
        public static final int id_closebutton = 2131362147;
        public static final int id_progress = 2131362150;
        public static final int id_progress_bar = 2131362151;
        public static final int id_imageview = 2131362148;
        public static final int id_tvduration = 2131362153;
        public static final int id_incent_text = 2131362149;
        public static final int progressBar1 = 2131362457;
        public static final int textView = 2131362568;

    }

    public static final class mipmap {

        private mipmap() {}

        public static final int small_icon = 2131689480;
        public static final int large_icon = 2131689477;
        public static final int small_icons = 2131689481;
        public static final int large_icons = 2131689478;
        public static final int progress_bar = 2131689479;
    }

    public static final class drawable {

        private drawable() {}

        public static final int small_icon = 2131231231;

        public static final int large_icon = 2131231048;

        public static final int small_icons = 2131231232;

        public static final int large_icons = 2131231049;

        public static final int progress_bar = 2131231230;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 2132082690;
        public static final int network_security_config= 2132082694;
    }

    public static final class string {
        private string() {
        }

        public static final int app_id = 2131886170;
        public static final int package_name = 2131886370;
        public static final int achievement_score_100_runs = 2131886113;
    }
}
