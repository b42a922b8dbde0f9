/*
 * Two network utilities: reading a whole character stream into one string, and checking whether
 * there is an active network.
 */
package com.dravenex.boringkiller.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;

public class NetworkHelpers {
	
	/**
	 * readLine strips line endings and each line gets '\n' back, so lines "a" and "b" give
	 * "a\nb\n" and an empty reader gives "".
	 */
	public static String readAll(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while (true) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
    
	/**
	 * Returns false when the connectivity service or the active network info is missing; otherwise
	 * it reports NetworkInfo.isAvailable. The result is logged at verbose level.
	 */
	public static boolean isNetworkAvailable(Context context) { 
	    
	    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  

	    boolean isAvailable = false;
	    if(conn!=null)
	    {
		    NetworkInfo info = conn.getActiveNetworkInfo(); 

		    if(info!=null)
		    {
			    isAvailable = info.isAvailable();
		    }
	    }
	    
	    Log.v("NetworkHelpers"," isNetworkAvailable = " + isAvailable);
	    return isAvailable;
	     
	 } 
}
