/*
 * Turns system connectivity broadcasts and the app's login-state broadcast into start commands for
 * DataSyncService. Connectivity changes become an action that carries net_type (1 for Wi-Fi, 0 for
 * mobile) and state (connected or not). A login change is forwarded with no extras.
 */
package cn.selbelor.bhrw.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络消息广播接受类，负责接受网络相关的消息，并且发送命令
 */
public class NetMessageReceiver extends BroadcastReceiver {
    public static final String KEY_NET_TYPE = "net_type";
    public static final String KEY_STATE = "state";
    public static final String TAG = "NetMessageReceiver";

    /**
     * Set again on every onReceive, so the helper methods start the service from the context of
     * the broadcast being handled.
     */
    private Context mContext = null;
    
    /**
     * 手机网络状态有变化
     */
    private void onMobileChange(boolean connected) {
        // Mobile is reported as net_type 0, and the state extra holds whether it is connected.
        Intent intent = new Intent(this.mContext, DataSyncService.class);
        intent.putExtra("net_type", 0);
        intent
            .setAction("cn.selbelor.bhrw.common.service.ACTION_NET_STATE_CHANGED");
        intent.putExtra(KEY_STATE, connected);
        this.mContext.startService(intent);
    }
    
    /**
     * WIFI网络状态有变化
     */
    private void onWifiChange(boolean connected) {
        // Wi-Fi is reported as net_type 1.
        Intent intent = new Intent(this.mContext, DataSyncService.class);
        intent
            .setAction("cn.selbelor.bhrw.common.service.ACTION_NET_STATE_CHANGED");
        intent.putExtra("net_type", 1);
        intent.putExtra(KEY_STATE, connected);
        this.mContext.startService(intent);
    }
    
    /**
     * 广播消息到达
     */
    @Override
    public void onReceive(Context mContext, Intent intent) {

        this.mContext = mContext;
        String action = intent.getAction();

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // Reads the NetworkInfo extra stored under "networkInfo". Only the CONNECTED and
            // DISCONNECTED states of Wi-Fi and mobile networks produce a command; other states and
            // network types are ignored.
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if(info != null) {
                if(info.getState().equals(NetworkInfo.State.CONNECTED) ) {
                    if(info.getType() == ConnectivityManager.TYPE_WIFI){
                        Log.e(TAG, "CONNECTED  Get type name : " + info.getTypeName());
                        onWifiChange(true);
                        
                    }
                    else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e(TAG, "CONNECTED  Get type name : " + info.getTypeName());
                        onMobileChange(true);
                    }
                }
                else if(info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if(info.getType() == ConnectivityManager.TYPE_WIFI){
                        Log.e(TAG, "DISCONNECTED  Get type name : " + info.getTypeName());
                        onWifiChange(false);
                        
                    }
                    else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e(TAG, "DISCONNECTED  Get type name : " + info.getTypeName());
                        onMobileChange(false);
                    }
                }
            }
            else {
                // With no network info, both networks are reported as down, which starts the
                // service twice.
                onWifiChange(false);
                onMobileChange(false);
            }
        }
        else if("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION".equals(intent.getAction())) {
            Log.e(TAG,"Receive login state changed");
            // Forwards the login change under the same action name; the intent carries no extras.
            Intent intent2 = new Intent(mContext, DataSyncService.class);
            intent2.setAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
            mContext.startService(intent2);
        }
    }
    
    
}
