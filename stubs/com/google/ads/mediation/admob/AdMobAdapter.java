// Stand-in for AdMob's mediation adapter class (no ads here; see README): only the key of the
// network extras the app hands to AdRequest.Builder.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
