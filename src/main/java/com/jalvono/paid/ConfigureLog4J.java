package com.jalvono.paid;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import android.preference.PreferenceManager;

/**
*
* Sets log4j to debug when the "log4jdebug" setting is on, to errors only when it is off.
*/
public class ConfigureLog4J {

	public static void configure() {
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d %-5p [%c{1}] %m%n")));
		}
		boolean debug = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext()).getBoolean("log4jdebug", false);
		root.setLevel(debug ? Level.DEBUG : Level.ERROR);
	}
}
