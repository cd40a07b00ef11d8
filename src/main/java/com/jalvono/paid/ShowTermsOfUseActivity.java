/*
 * Shows the terms-of-use text from its layout in a TextView that scrolls on its own.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.apache.log4j.Logger;

public class ShowTermsOfUseActivity extends Activity{
	private Logger logger = Logger.getLogger(ShowTermsOfUseActivity.class);

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showtermsofuseactivity);
        
        //make text scrollable
        TextView mText = (TextView) findViewById(R.id.terms_content);
        // ScrollingMovementMethod lets the TextView scroll text taller than itself without a
        // surrounding ScrollView.
        mText.setMovementMethod(new ScrollingMovementMethod());
        
    }
	
}
