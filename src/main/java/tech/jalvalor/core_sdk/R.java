package tech.jalvalor.core_sdk;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int banner_ad_size_txt;
        public static final int countdown_seconds;
        public static final int native_ad_error_txt;
        public static final int ad_attr_txt;

        static {
            ad_attr_txt = 2131886114;
            banner_ad_size_txt=2131886184;
            countdown_seconds=2131886215;
            native_ad_error_txt=2131886355;
        }
    }
    public static final class drawable {
        private drawable() {}
        public static final int native_button_shape = 2131231213;

        public static final int native_indicator_shape = 2131231214;
    }
    public static final class layout {
        private layout() {}
        public static final int fsn_layout_template=2131558467;
        public static final int native_banner_layout_template=2131558579;
        public static final int native_large_layout_template=2131558580;
        public static final int native_rectangle_layout_template=2131558581;

    }
    public static final class id {
        private id() {}
        public static final int ad_attr;
        public static final int ad_icon;
        public static final int ad_media;
        public static final int body_txt;
        public static final int cta;
        public static final int secondary_txt;
        public static final int headline_txt;
        public static final int options_view;
        public static final int rating_bar_frame;

        static {
            ad_attr = 2131361864;
            ad_icon = 2131361867;
            ad_media=2131361868;
            body_txt=2131361966;
            cta=2131362017;
            secondary_txt=2131362498;
            headline_txt=2131362097;
            options_view=2131362438;
            rating_bar_frame=2131362462;

        }
    }
}
