/*
 * Debounces clicks: canClick returns true at most once per second and records the time of each
 * accepted click. It uses elapsed realtime, so changes to the wall clock do not affect it.
 */
package priteRex;

import android.os.SystemClock;
import android.util.Log;

public class clickTimer {
	
	  private long mLastClickTime = 0;
	    
	    public  boolean canClick() {
		  Log.i("Test", "SystemClock.elapsedRealtime()="+SystemClock.elapsedRealtime()+"/mLastClickTime="+mLastClickTime);
	        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
	            return false;
	        }
	        mLastClickTime = SystemClock.elapsedRealtime();
	        return true;
	    }    
}
