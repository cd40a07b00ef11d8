/*
 * Collects a user's account details together with a software key read from the default shared
 * preferences. When a network connection is available, it starts an UpdateAccountTask with itself
 * as the argument; otherwise it shows a short toast. All of this happens inside the constructor,
 * so creating an instance is the call that starts the work. The static accessors each take an
 * instance and read or write its private fields, which is how code outside this class reaches that
 * state; resultFile and response are only ever changed through their setters.
 */
package com.jalvono.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import unnamed.UpdateAccountTask;

public class GreatCircle_Update_User_Acount {
	/**
	 * Package-visible constants, readable by other classes in this package through an instance.
	 */
	final String accountUrl="https://grib-server.greatcircle.be/jalvono/user_account_get.php?";
	final String accountPath="jalvono/greatcircle";
	private File resultFile;
	private String userEmail;
	private String userPassword;
	private String userName;
	private String userCountry;
	private String userPhone;
	private String userKey;
	private Context context;
	private String response;
	private String softKey;

	
	/**
	 * @return the resultFile
	 */
	public static File getResultFile(GreatCircle_Update_User_Acount account) {
		return account.resultFile;
	}

	/**
	 * @return the userKey
	 */
	public static String getUserKey(GreatCircle_Update_User_Acount account) {
		return account.userKey;
	}
	/**
	 * @param resultFile the resultFile to set
	 */
	public static File setResultFile(GreatCircle_Update_User_Acount account, File resultFile) {
		// The stored value is also returned, so a caller can assign and use it in one expression.
		account.resultFile = resultFile;
		return resultFile;
	}


	/**
	 * @return the response
	 */
	public static String getResponse(GreatCircle_Update_User_Acount account) {
		return account.response;
	}


	/**
	 * @param response the response to set
	 */
	public static String setResponse(GreatCircle_Update_User_Acount account, String response) {
		// As with setResultFile, the stored value is returned to the caller.
		account.response = response;
		return response;
	}


	/**
	 * @return the userName
	 */
	public static String getUserName(GreatCircle_Update_User_Acount account) {
		return account.userName;
	}

	/**
	 * @return the userCountry
	 */
	public static String getUserCountry(GreatCircle_Update_User_Acount account) {
		return account.userCountry;
	}
	/**
	 * @return the userPhone
	 */
	public static String getUserPhone(GreatCircle_Update_User_Acount account) {
		return account.userPhone;
	}

	/**
	 * @return the softKey
	 */
	public static String getSoftKey(GreatCircle_Update_User_Acount account) {
		return account.softKey;
	}

	/**
	 * @return the userEmail
	 */
	public static String getUserEmail(GreatCircle_Update_User_Acount account) {
		return account.userEmail;
	}

	/**
	 * @return the userPassword
	 */
	public static String getUserPassword(GreatCircle_Update_User_Acount account) {
		return account.userPassword;
	}

	
	
	/**
	 * @return the context
	 */
	public static Context getContext(GreatCircle_Update_User_Acount account) {
		return account.context;
	}


	public GreatCircle_Update_User_Acount(Context theContext, String theUserEmail, String theUserPassword, String theUserName, String theUserCountry, String theUserPhone, String theUserKey) {
		super();
		context=theContext;
		userEmail=theUserEmail;
		userPassword=theUserPassword;
		userName=theUserName;
		userCountry=theUserCountry;
		userPhone=theUserPhone;
		userKey=theUserKey;
		
		// The key is read under "great_circle_soft_key"; if that key was never stored, getString
		// gives the default string shown instead.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		softKey=prefs.getString("great_circle_soft_key", "YOUR_GREAT_CIRCLE_SOFT_KEY");
		// Every field is assigned before this point because the task receives this instance and
		// may read any of them.
		if(isOnline())
		{			
			new UpdateAccountTask(this).execute();	
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.great_circle_no_network), Toast.LENGTH_SHORT).show();
		}
		
	}
   public boolean isOnline() {
        // The result is true only when an active network exists and is connected or connecting.
        // When there is no active network, getActiveNetworkInfo returns null and the short-circuit
        // returns false before the second call.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
	

}
