/*
 * When a web view starts a download, this stores the URL on the activity and starts a
 * MeteoConsultDownloadTask built from that activity. It then finishes the activity straight away.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.jalvono.paid.MeteoConsultActivity;

public class GribDownloadListener implements DownloadListener {

	final MeteoConsultActivity activity;
	
	public GribDownloadListener(MeteoConsultActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	
	public void onDownloadStart(String url, String userAgent,
		    String contentDisposition, String mimetype,
		    long contentLength) {
				
		
			MeteoConsultActivity.setDownloadUrl(activity,url);
			new MeteoConsultDownloadTask(activity).execute();
			activity.finish();	
		
		
		}
}
