// Stand-in for AdMob's banner view (no ads here; see README): an empty view a layout can hold.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad server is reached: the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
