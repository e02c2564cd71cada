/*
 * Holds a SharedPreferences reference in a package-visible field.
 */
package cc.dornelia.cloudterrace.data;

import android.content.SharedPreferences;

public class PrefsHolder {
    SharedPreferences prefs;
}
