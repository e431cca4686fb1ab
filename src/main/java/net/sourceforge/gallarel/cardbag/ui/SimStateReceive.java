/*
 * Clears the stored login name and password and ends the process when the SIM card is removed.
 * Only the SIM state change broadcast is acted on. The state is read from TelephonyManager at that
 * moment rather than from the intent's extras.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;

public class SimStateReceive extends BroadcastReceiver {
    
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getAction().equals(ACTION_SIM_STATE_CHANGED)) {   
		    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		    int state = tm.getSimState();   
		    
		    switch (state) { 
	        case TelephonyManager.SIM_STATE_ABSENT: 
	        	
	        	// SIM卡被拔出时清除登录信息并退出
	        	SharedPreferencesTools.setPreferenceValue(context, "userName", "", Constants.TYPE_STRING);
	        	SharedPreferencesTools.setPreferenceValue(context, "password", "", Constants.TYPE_STRING);
	        	
	        	// System.exit ends the whole process at once, so both preferences are written
	        	// before it.
	        	System.exit(0);
	        	
	            break;
	        // Every other state, such as ready or locked, is ignored.
	        default:
	            break;
		    }
	   
    	}
    }

}
