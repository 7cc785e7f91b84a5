package com.eltaria.adnetwork;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }
    }

    public static final class animator {
        private animator() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class id {
        public static final int installButton = 2131361872;
        public static final int descriptionText = 2131361873;
        public static final int iconImage = 2131361874;
        public static final int categoryText = 2131361875;
        public static final int listRatingBar = 2131361876;
        public static final int appTitle = 2131361877;
        public static final int container = 2131361897;
        public static final int actionButton = 2131361898;
        public static final int closeButton = 2131361899;
        public static final int subtitleText = 2131361900;
        public static final int footerText = 2131361901;
        public static final int bannerImage = 2131361902;
        public static final int ratingBar = 2131361903;
        public static final int adTitle = 2131361904;
        public static final int toolbar = 2131361912;
        public static final int recyclerView = 2131362247;

        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class layout {
        public static final int allAppsLayout = 2131558435;
        public static final int appItemLayout = 2131558437;
        public static final int interstitialLayout = 2131558440;

        private layout() {
        }
    }

    public static final class plurals {
        private plurals() {
        }
    }

    public static final class string {
        public static final int adBaseUrl = 2131820579;

        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class xml {
        private xml() {
        }
    }

    public static final class styleable {

        private styleable() {

        }
    }
}
