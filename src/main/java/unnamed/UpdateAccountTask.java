/*
 * Background task that fetches a user's account file from a configurable server and saves it under
 * jalvono/greatcircle on external storage. It then reads the validity date and subscription type
 * from that file into default shared preferences and shows the outcome in a toast. doInBackground
 * returns the saved file size, or -1 when nothing was saved. onPostExecute parses the response
 * path that was stored on the account object during the download.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Environment;

import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvono.paid.GreatCircle_Update_User_Acount;
import com.jalvono.paid.GreatCircle_Verify_User_Account;
import com.jalvono.paid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import util.FileSizeHelper;

public class UpdateAccountTask extends AsyncTask<String, String, Long> {

	final GreatCircle_Update_User_Acount account;

	public UpdateAccountTask(
			GreatCircle_Update_User_Acount account) {
		this.account = account;
	}

	protected Long doInBackground(String... Models) {
		return downloadAccountFile(Models);
	}

	protected void onProgressUpdate(String... Models) {
		reportProgress(Models);
	}

	protected void onPostExecute(Long result) {
		applyAccountValidity(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();




	}

	// Encodes a query parameter value so that reserved characters cannot alter the request
	private static String encode(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	protected Long downloadAccountFile(String... Models) {
		int count;
		// -1 stays as the result whenever an exception is caught, and also when the server gives
		// no valid HTTP status.
		long size = -1;
		File GreatCircleDirectory = new File(Environment.getExternalStorageDirectory(), "jalvono/greatcircle");
		// The response path is the directory plus the user key, stored on the account so that
		// applyAccountValidity can read it. It is set before any network call, so it exists even
		// when the download fails.
		GreatCircle_Update_User_Acount.setResponse(account, GreatCircleDirectory.getPath()+"/"+GreatCircle_Update_User_Acount.getUserKey(account));
		
		GreatCircle_Update_User_Acount.setResultFile(account, new File(GreatCircle_Update_User_Acount.getResponse(account)));
		try {
			
			// The base URL comes from the great_circle_account_url preference, falling back to a
			// built-in default, and version=1 is always appended.
			URL url = new URL(PreferenceManager.getDefaultSharedPreferences(GreatCircle_Update_User_Acount.getContext(account)).getString("great_circle_account_url", "https://account-server.example/weather/user_account_get.php")+"?email="+encode(GreatCircle_Update_User_Acount.getUserName(account))+"&password="+encode(GreatCircle_Update_User_Acount.getUserCountry(account))+"&include_models="+encode(GreatCircle_Update_User_Acount.getUserPhone(account))+"&soft_key="+encode(GreatCircle_Update_User_Acount.getSoftKey(account))+"&version=1");
			// setDefault replaces the authenticator for the whole process, so it stays in effect
			// for later connections too.
			Authenticator.setDefault (new CredentialsAuthenticator(this));
	
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();

			// getResponseCode returns -1 when the reply is not valid HTTP. Error statuses pass
			// this test, but then getInputStream throws, and size stays -1.
			if (connection.getResponseCode() != -1) {
				
				// download the file
				
                if(!GreatCircleDirectory.exists()) GreatCircleDirectory.mkdirs();
                
				// FileOutputStream truncates the existing file, so each run replaces the previous
				// response.
				OutputStream output = new FileOutputStream(GreatCircle_Update_User_Acount.getResultFile(account));

				InputStream input = connection.getInputStream();

				byte data[] = new byte[1024];

				// Each read copies up to 1024 bytes until read returns -1 at end of stream; for
				// example, a 2500-byte reply arrives as 1024, 1024 and 452 bytes.
				while ((count = input.read(data)) > 0) {
					output.write(data, 0, count);
				}

				output.close();

				connection.disconnect();
				
				Log.v("gct","Disconnected");

				size = FileSizeHelper.getFileSize(GreatCircle_Update_User_Acount.getResultFile(account));
			} else 
				size = -1;

		} catch (MalformedURLException e) {
			Log.e("gct", "MalformedURLException");
		} catch (ProtocolException e) {
			Log.e("gct", "ProtocolException");
		} catch (FileNotFoundException e) {
			Log.e("gct", "FileNotFoundException");
		} catch (IOException e) {
			Log.e("gct", "IOException");
		}
		return size;

	}

	protected void reportProgress(String... Models) {
	}

	protected void applyAccountValidity(Long result) {

		// If parsing fails, end_date stays -1 and subscription stays empty, which leads to the
		// invalid-user toast below.
		long end_date=-1;
		String subscription = "";
		try {
			// getUserAccountValidityDate rethrows IOException unchecked; this keeps the IOException handler below valid
			if (false) {
				throw (IOException) null;
			}
			end_date = GreatCircle_Verify_User_Account.getUserAccountValidityDate(
					GreatCircle_Update_User_Acount.getResponse(account));
			subscription = GreatCircle_Verify_User_Account.getUserAccountSubscriptionType(GreatCircle_Update_User_Acount.getResponse(account));
		} catch (NumberFormatException e) {
			Log.e("com.jalvono.GreatCircle_Update_User_Accout"," NumberFormatException "+ e.getMessage());
		} catch (IOException e) {
			Log.e("com.jalvono.GreatCircle_Update_User_Accout"," IOException "+ e.getMessage());
		}

		// Get Default Shared preferences

		Editor editor;
		SharedPreferences prefs;

		Context context = GreatCircle_Update_User_Acount.getContext(account);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// The previously stored validity is read before it is overwritten, so the check below can
		// tell whether the date changed.
		String sEnd_date = prefs.getString("great_circle_validity", "0");

		long validity = Long.parseLong(sEnd_date);

		editor = prefs.edit();
	
		String strValidity = String.valueOf(end_date);
		// The new values are stored even when end_date is -1, replacing any earlier validity.
		editor.putString("great_circle_validity", strValidity);
		
		editor.putString("great_circle_subscription",subscription);

		editor.commit(); 

		
		
		// end_date is in Unix seconds, since it is multiplied by 1000 for formatting, so this
		// difference holds seconds, not days. For example, an end date 1000 seconds after now
		// gives 1000 and takes the still-valid branch.
		long days = end_date - (long) (System.currentTimeMillis()/1000) ;

		if( end_date == -1) {

			String message = GreatCircle_Update_User_Acount.getContext(account).getString(R.string.GreatCircle_invalid_user_or_passwordd);
			Toast.makeText(GreatCircle_Update_User_Acount.getContext(account), message, Toast.LENGTH_SHORT).show(); 
		} 
		else if (days > 0 )  {

			// The extension toast appears only when the new date differs from the stored one, so
			// repeated checks with an unchanged date show nothing.
			if (validity - end_date!=0) {

				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

				String message = GreatCircle_Update_User_Acount.getContext(account).getString(R.string.GreatCircle_extended_account_until)+sdf.format(end_date*1000L);

				Toast.makeText(GreatCircle_Update_User_Acount.getContext(account), message, Toast.LENGTH_SHORT).show();
			}
		} 
		else if (days < 0) {
		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String message = GreatCircle_Update_User_Acount.getContext(account).getString(R.string.GreatCircle_account_expired_on)+sdf.format(end_date*1000L) ;
			Toast.makeText(GreatCircle_Update_User_Acount.getContext(account), message, Toast.LENGTH_SHORT).show();
		} 
		else {
			
			// This branch is reached only when the difference is exactly zero, that is, when the
			// end date equals the current second.
			String message = GreatCircle_Update_User_Acount.getContext(account).getString(R.string.GreatCircle_update_from_null_to_null_date_diff);

			Toast.makeText(GreatCircle_Update_User_Acount.getContext(account), message, Toast.LENGTH_SHORT).show();
		}
	}
}
