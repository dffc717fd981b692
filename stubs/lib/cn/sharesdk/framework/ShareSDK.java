// Stand-in for ShareSDK's entry point (a sharing service): there is nothing to set up, since the
// OnekeyShare stand-in hands the share to the system's share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
