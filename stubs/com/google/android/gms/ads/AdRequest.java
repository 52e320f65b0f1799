// Stand-in for AdMob's AdRequest (no ads here; see README): built as the app builds it, sent nowhere.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Every setter here ignores its argument; AdMob's Builder keeps each one in the request it
     * builds.
     */
    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
