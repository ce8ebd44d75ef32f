// Stand-in for Crashlytics (crash reporting), because it is not served: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
