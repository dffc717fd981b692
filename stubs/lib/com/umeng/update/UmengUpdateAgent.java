// Stand-in for Umeng's update service (UmengUpdateAgent), which asked Umeng's servers for a newer
// package and offered it. It is not rebuilt: the app's own version check (JsonParser and the
// settings' update row) covers the update, so each call does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
