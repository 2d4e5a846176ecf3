// Stand-in for tipsi-stripe's generated R class (a React Native package, no Maven artifact). The one drawable
// the app takes from it, ic_checkmark, is the app's own (com.synelix.vume.R.drawable).
package com.gettipsi.stripe;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_checkmark = com.synelix.vume.R.drawable.ic_checkmark;

        private drawable() {
        }
    }
}
