/*
 * Reads an account XML file from a path and answers questions about it: whether the account's
 * validity time is still in the future, what its subscription type is, whether some area lists a
 * given model, and that model's limit, step and resolution values. Each query reads the whole file
 * into one string through readFileContents and walks it with a fresh XmlPullParser, so calls share
 * no state and may be made in any order. Tag names are matched ignoring case, while attribute
 * values are compared exactly. Parse errors are logged and the method's default is returned,
 * whereas IO errors from the parser propagate to the caller.
 */
package com.jalvono.paid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GreatCircle_Verify_User_Account {


	//
	//
	//  Accout file analisys pack
	//
	//

	public static boolean isUserAccountValid(String path) {
		// Validity is treated as a count of seconds and compared with the current time, which is
		// converted from milliseconds to seconds. For example, validity 1000 with a current time
		// of 900 s gives 100, which is greater than 0, so the result is true. A value of -1 from a
		// failed parse always yields false. A missing or non-numeric attribute makes parseLong
		// throw NumberFormatException, which is logged below, and the method returns false.
		boolean verify=false;		
		try {				
			// getUserAccountValidityDate rethrows IOException unchecked; this keeps the IOException handler below valid
			if (false) {
				throw (IOException) null;
			}
			if(((GreatCircle_Verify_User_Account.getUserAccountValidityDate(path)-(System.currentTimeMillis()/1000))>0))
			{
				verify=true;
			}			
		} catch (NumberFormatException e) {	
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout"," NumberFormatException "+e.getMessage());
		}
		catch (IOException e) {	
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout"," IOException "+e.getMessage());
		}
		return verify;
	}		
	/**
	 * Returns the validity attribute of the last "account" start tag as a long. It returns -1 when
	 * no such tag exists or the XML fails to parse. A missing or non-numeric attribute throws
	 * NumberFormatException out of this method, because that exception is not caught here.
	 */
	public static long getUserAccountValidityDate(String path)
	{		
		long validityDate=-1;	
		XmlPullParserFactory factory;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();					
			StringReader reader=new StringReader(readFileContents(path));
			parser.setInput(reader);
			// The first next() moves past the start of the document, and the loop then visits
			// every event until the end.
			int eventType = parser.next();			
			while (eventType != XmlPullParser.END_DOCUMENT) {	
				if(eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("account")) {		
					String tmpStrValidity=parser.getAttributeValue(null, "validity");
					validityDate =Long.parseLong(tmpStrValidity)  ;
				}							
				eventType = parser.next();
			}		
		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout"," XmlPullParserException "+e.getMessage());
		}
		catch (IOException e) {
			// passed on to the caller without a throws clause
			throw GreatCircle_Verify_User_Account.<RuntimeException>sneakyThrow(e);
		}
		return validityDate;
	}
	/**
	 * Returns the subscription attribute of the last "account" tag. The result is an empty string
	 * when no account tag exists, and null when the tag lacks the attribute.
	 */
	public static String getUserAccountSubscriptionType(String path)
	{
		String subscriptionType="";
		XmlPullParserFactory factory;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			StringReader reader=new StringReader(readFileContents(path));
			parser.setInput(reader);
			int eventType = parser.next();			
			while (eventType != XmlPullParser.END_DOCUMENT) {	
				if(eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("account")) {		
					subscriptionType=parser.getAttributeValue(null, "subscription");
				}							
				eventType = parser.next();
			}		
		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout"," XmlPullParserException "+e.getMessage());
		}
		catch (IOException e) {
			// passed on to the caller without a throws clause
			throw GreatCircle_Verify_User_Account.<RuntimeException>sneakyThrow(e);
		}
		return subscriptionType;
	}






	/**
	 * Returns true if any "area" tag has a model_name exactly equal to modelName. Scanning
	 * continues after a match, so the whole file is always read.
	 */
	public static boolean getUserAccountModelCheck(String path, String modelName) throws IOException {
		boolean accountModelCheck=false;
		XmlPullParserFactory factory;
		String tmpModelName="";
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();				
			StringReader reader=new StringReader(readFileContents(path));
			parser.setInput(reader);
			int eventType = parser.next();			
			while (eventType != XmlPullParser.END_DOCUMENT) {			
				if(eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {					
					tmpModelName = parser.getAttributeValue(null, "model_name");			
					if (tmpModelName.equals(modelName))
					{						
						accountModelCheck=true;
					}
				}							
				eventType = parser.next();	

			}		

		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "XmlPullParserException: "+e.toString());
		}
		return accountModelCheck;
	}	
	/**
	 * The limit argument names the area attribute to read. The value comes from the last area
	 * whose model_name matches. For example, a matching area whose attribute reads "45.5" gives
	 * 45.5.
	 */
	public static double getmodelLimit(String path, String modelName, String limit) throws IOException {
		String tmpModelName="";
		String tmpModelAreaLimit="0";		
		XmlPullParserFactory factory;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();				
			StringReader reader=new StringReader(readFileContents(path));
			parser.setInput(reader);
			int eventType = parser.next();			
			while (eventType != XmlPullParser.END_DOCUMENT) {			
				if(eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {					
					tmpModelName = parser.getAttributeValue(null, "model_name");			
					if (tmpModelName.equals(modelName))
					{						
						tmpModelAreaLimit = parser.getAttributeValue(null, limit);						
					}
				}							
				eventType = parser.next();	
			}				
		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "XmlPullParserException: "+e.toString());
		}	
		// The parse happens outside the try block, so a missing or non-numeric attribute throws
		// here. When no area matches, the default "0" gives 0.0.
		return Double.parseDouble(tmpModelAreaLimit);
	}
	/**
	 * Works in two passes over the same file. The first pass remembers the name of the most recent
	 * "source" tag and records it when a matching "area" follows, which links the area to the
	 * source opened before it. The second pass finds that source and reads the requested attribute
	 * of a "steps" tag after it.
	 */
	public static int getmodelStep(String path, String modelName, String step) throws IOException {
		String tmpModelSource="";
		String tmpModelName="";
		String tmpModelSourceName="";
		String tmpModelSourceStep="0";
		XmlPullParserFactory factory;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser1 = factory.newPullParser();				
			StringReader reader1=new StringReader(readFileContents(path));
			parser1.setInput(reader1); 
			int eventType = parser1.next();	
			while (eventType != XmlPullParser.END_DOCUMENT) {			
				if(eventType == XmlPullParser.START_TAG && parser1.getName().equalsIgnoreCase("source")) {					
					tmpModelSourceName = parser1.getAttributeValue(null, "name");			
				}	
				if(eventType == XmlPullParser.START_TAG && parser1.getName().equalsIgnoreCase("area")) {					
					tmpModelName = parser1.getAttributeValue(null, "model_name");			
					if (tmpModelName.equals(modelName))
					{
						tmpModelSource=tmpModelSourceName;
					}
				}							
				eventType = parser1.next();	
			}	

			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();				
			StringReader reader=new StringReader(readFileContents(path));
			parser.setInput(reader);
			int eventType2 = parser.next();			
			while (eventType2 != XmlPullParser.END_DOCUMENT) {			
				if(eventType2 == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {		
					String tmpSourceName = parser.getAttributeValue(null, "name");			
					if (tmpSourceName.equals(tmpModelSource))
					{			
						int eventType3 = parser.next();	
						// The scan ends at the first "steps" tag whose attribute is not "0", or at
						// the end of the document. It does not stop at the end of the source
						// element, so it can reach "steps" tags belonging to later sources.
						while (eventType3 != XmlPullParser.END_DOCUMENT && tmpModelSourceStep.equals("0")) {			
							if(eventType3 == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("steps")) {					
								tmpModelSourceStep = parser.getAttributeValue(null, step);			
							}
							eventType3 = parser.next();	
						}	
					}
				}							
				eventType2 = parser.next();	
			}	


		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "XmlPullParserException: "+e.toString());
		}	
		// When no steps value is found, the default "0" gives 0. A non-numeric value throws
		// NumberFormatException to the caller.
		return Integer.parseInt(tmpModelSourceStep);
	}
	/**
	 * Uses the same area-to-source link as getmodelStep. It then returns the resolution attribute
	 * of the last "source" whose name matches, or 0.0 when none matches.
	 */
	public static double getmodelResolution(String path, String modelName) throws IOException {
		String tmpModelSource="";
		String tmpModelName="";
		String tmpModelSourceName="";
		String tmpModelSourceResolution="0";
		XmlPullParserFactory factory;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser1 = factory.newPullParser();				
			StringReader reader1=new StringReader(readFileContents(path));
			parser1.setInput(reader1); 
			int eventType = parser1.next();	
			while (eventType != XmlPullParser.END_DOCUMENT) {			
				if(eventType == XmlPullParser.START_TAG && parser1.getName().equalsIgnoreCase("source")) {					
					tmpModelSourceName = parser1.getAttributeValue(null, "name");			
				}	
				if(eventType == XmlPullParser.START_TAG && parser1.getName().equalsIgnoreCase("area")) {					
					tmpModelName = parser1.getAttributeValue(null, "model_name");			
					if (tmpModelName.equals(modelName))
					{
						tmpModelSource=tmpModelSourceName;
					}
				}							
				eventType = parser1.next();	
			}	

			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser2 = factory.newPullParser();				
			StringReader reader2=new StringReader(readFileContents(path));
			parser2.setInput(reader2);
			int eventType2 = parser2.next();			
			while (eventType2 != XmlPullParser.END_DOCUMENT) {			
				if(eventType2 == XmlPullParser.START_TAG && parser2.getName().equalsIgnoreCase("source")) {					
					String tmpSourceName = parser2.getAttributeValue(null, "name");			
					if (tmpSourceName.equals(tmpModelSource))
					{						
						tmpModelSourceResolution = parser2.getAttributeValue(null, "resolution");								
					}
				}							
				eventType2 = parser2.next();	
			}	


		} 			
		catch (XmlPullParserException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "XmlPullParserException: "+e.toString());
		}	
		return Double.parseDouble(tmpModelSourceResolution);
	}


	/**
	 * Reads the file line by line and joins the lines with no separator between them. If the file
	 * is missing or unreadable, the cause is logged and an empty string is returned, so the parser
	 * is given empty input.
	 */
	private static String readFileContents(String path)
	{
		String contents = "";
		try {
			FileInputStream inputStream = new FileInputStream(path);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString ="";
				StringBuilder stringBuilder = new StringBuilder();

				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}		    
				inputStream.close();
				contents = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("com.jalvono.GreatCircle_Verify_User_Accout", "Can not read file: " + e.toString());
		}
		return contents;
	}

	// Throws a checked exception without the compiler requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because the cast is unchecked and T is inferred as RuntimeException at the call sites,
		// the original exception object is thrown unchanged.
		throw (T) thrown;
	}

}
