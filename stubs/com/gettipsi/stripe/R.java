// Stand-in for tipsi-stripe's generated R class (a React Native package, no Maven artifact). The one drawable
// the app takes from it, ic_checkmark, is read from the app's own resources (com.synelix.vume.R.drawable).
package com.gettipsi.stripe;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_checkmark = appDrawable("ic_checkmark");

        private drawable() {
        }
    }

    /** The app's id of a drawable, or 0 while the app's res/ has no drawable of that name. */
    private static int appDrawable(String name) {
        try {
            return com.synelix.vume.R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
