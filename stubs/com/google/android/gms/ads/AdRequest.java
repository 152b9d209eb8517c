// Stand-in for the ads SDK: there is no ad network here. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    /** What an ads SDK reports when no ad fills the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
