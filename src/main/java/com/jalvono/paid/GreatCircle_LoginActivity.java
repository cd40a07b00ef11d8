/*
 * Shows the login layout, attaches LoginButtonListener to the button with the email and password
 * fields, and attaches SiteLinkListener to the link text. The static accessors give those
 * listeners the site URL and partner credentials held in the final fields.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.LoginButtonListener;
import unnamed.SiteLinkListener;

public class GreatCircle_LoginActivity extends Activity {
    final String siteUrl = "https://www.squid-sailing.com?idaff=YOUR_AFFILIATE_ID";
	final String partnerUser = "YOUR_USERNAME";
	final String partnerPassword = "YOUR_PASSWORD";

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

		TextView siteLink = (TextView) findViewById(R.id.Weblink);
		EditText emailText = (EditText) findViewById(R.id.EditText1);
		EditText passwordText = (EditText) findViewById(R.id.EditText2);

		Button loginButton = (Button) findViewById(R.id.Button1);
		loginButton.setOnClickListener( new LoginButtonListener(this, emailText, passwordText) );

		siteLink.setOnClickListener( new SiteLinkListener(this) );
    }

	/**
	 * Static accessors take the activity instance, so the listeners built in onCreate can read
	 * these values.
	 */
	public static String getSiteUrl(GreatCircle_LoginActivity activity) {
		return activity.siteUrl;
	}

	public static String getPartnerUser(GreatCircle_LoginActivity activity) {
		return activity.partnerUser;
	}

	public static String getPartnerPassword(GreatCircle_LoginActivity activity) {
		return activity.partnerPassword;
	}
}
