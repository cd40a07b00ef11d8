package com.jalvono.paid;

import android.content.Context;

/** Total cloud cover in % as grey cells, more opaque as the cover grows, as in the meteogram. */
public class CloudCoverMapOverlay extends GridOverlay {

	public CloudCoverMapOverlay(Context ctx, int nx, int ny, float[] cloudCover, double[] coords, int n) {
		super(ctx, nx, coords, n, cloudCover);
	}

	@Override
	int color(float percent) {
		return percent > 0 ? translucent(ConvertUnits.rgbColorToIntCloud((int) percent), (int) Math.min(255, percent * 1.2)) : 0;
	}
}
