// Stand-in for the Crashlytics kit (not served): it does nothing.
package com.crashlytics.android;

public class Crashlytics
{
}
