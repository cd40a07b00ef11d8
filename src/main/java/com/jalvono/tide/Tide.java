/*
 * Predicts, for one harbour, the height at any instant, the high and low waters in a span, the
 * state at a moment, the spring and neap means and the day's coefficients. harmonic is the only
 * source of heights: extremes samples it, state reads it directly for a principal harbour, and
 * coefficients uses the principal's extremes. For a secondary harbour, extremes corrects the
 * principal's extremes and state interpolates between those, so its heights come only from
 * corrected extremes.
 */
package com.jalvono.tide;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Tide prediction for one harbour. A principal harbour's height is its mean level plus ten
 * harmonic constituents, h = Z0 + sum f A cos(V + u - G), with the equilibrium arguments V and
 * the nodal corrections f, u of the moment. A secondary harbour takes its principal harbour's high
 * and low waters, corrects them by its PV/PM/BM/BV values interpolated between springs and neaps,
 * and joins them by a cosine curve.
 */
public class Tide {

	/**
	 * The tide at one moment: a high or low water, or the state between two of them.
	 */
	public static class HLTide {
		public DateTime time;
		public double height; // metres above chart datum
		public int type; // 1 high water, -1 low water, 2 rising, -2 falling
		public double pct; // 0 at low water, 100 at high water
	}

	// the constituents in the order of the CSV columns
	public static final String[] NAMES = {"sa", "q1", "o1", "k1", "n2", "m2", "s2", "mn4", "m4", "ms4"};
	static final double CM = 100.0; // the CSV's heights are in centimetres
	static final long HOUR = 3600000L;
	static final long STEP = 6 * 60000L; // sampling step when looking for high and low waters
	static final long MARGIN = 14 * HOUR; // beyond the asked span, so that the extremes around it are found
	static final long AT_EXTREME = 15 * 60000L; // this near to a high or low water counts as at it

	final HarborRec harbor; // the harbour whose constants give the heights
	final Sub_HarborRec sub; // the secondary harbour, or null

	/**
	 * The id is looked up as a secondary harbour first; when that gives null, the id is taken as a
	 * principal harbour, otherwise its principal harbour's constants are loaded.
	 */
	public Tide(DB_Tides tides, int id) {
		sub = tides.getSub_Harbor(id);
		harbor = tides.getHarbor(sub == null ? id : sub.idPrincipal);
	}

	/**
	 * The height in metres of the principal harbour at an instant, from its harmonic constants.
	 */
	double harmonic(long millis) {
		// the phases are referred to the harbour's time zone
		double days = (millis + harbor.tz * HOUR - 946728000000L) / 86400000.0; // since J2000.0
		// Julian centuries of 36525 days, the time unit of the mean longitudes below.
		double centuries = days / 36525;
		double s = 218.3165 + 481267.8813 * centuries; // moon's mean longitude
		double h = 280.4665 + 36000.7698 * centuries; // sun's mean longitude
		double p = 83.3532 + 4069.0137 * centuries; // longitude of the lunar perigee
		double n = Math.toRadians(125.0445 - 1934.1363 * centuries); // longitude of the moon's node
		double t = 360 * (days - Math.floor(days)); // hour angle of the mean sun (J2000.0 is at noon)
		// These are shared by the arguments below: M4 is 2·M2, MN4 is M2 + N2, and MS4 is M2 plus
		// S2's 2t.
		double m2 = 2 * t - 2 * s + 2 * h;
		double n2 = 2 * t - 3 * s + 2 * h + p;
		// Holds one argument in degrees for each entry of NAMES, in the same order.
		double[] v = {h, t - 3 * s + h + p + 90, t - 2 * s + h + 90, t + h - 90, n2, m2, 2 * t, m2 + n2, 2 * m2, m2 + 2 * t};
		double fM2 = 1.0004 - 0.0373 * Math.cos(n) + 0.0002 * Math.cos(2 * n);
		double uM2 = -2.14 * Math.sin(n);
		double fO1 = 1.0089 + 0.1871 * Math.cos(n) - 0.0147 * Math.cos(2 * n) + 0.0014 * Math.cos(3 * n);
		double uO1 = 10.80 * Math.sin(n) - 1.34 * Math.sin(2 * n) + 0.19 * Math.sin(3 * n);
		double fK1 = 1.0060 + 0.1150 * Math.cos(n) - 0.0088 * Math.cos(2 * n) + 0.0006 * Math.cos(3 * n);
		double uK1 = -8.86 * Math.sin(n) + 0.68 * Math.sin(2 * n) - 0.07 * Math.sin(3 * n);
		// Compound constituents take the product of their parts' factors and the sum of their
		// angles; Sa and S2 get no nodal correction.
		double[] f = {1, fO1, fO1, fK1, fM2, fM2, 1, fM2 * fM2, fM2 * fM2, fM2};
		double[] u = {0, uO1, uO1, uK1, uM2, uM2, 0, 2 * uM2, 2 * uM2, uM2};
		double height = harbor.z0;
		for (int i = 0; i < NAMES.length; i++) {
			// harbor.p[i] is the phase subtracted from each argument, and the sum stays in
			// centimetres until the final division.
			height += f[i] * harbor.a[i] * Math.cos(Math.toRadians(v[i] + u[i] - harbor.p[i]));
		}
		return height / CM;
	}

	private static HLTide extreme(long millis, double height, int type, DateTimeZone zone) {
		HLTide e = new HLTide();
		e.time = new DateTime(millis, zone);
		e.height = height;
		e.type = type;
		e.pct = type == 1 ? 100 : 0;
		return e;
	}

	/**
	 * The high and low waters between two instants, in time order, in the zone of from.
	 */
	public ArrayList<HLTide> extremes(DateTime from, DateTime to) {
		// the principal harbour's extremes, found on a sampled curve and refined by a parabola
		ArrayList<HLTide> all = new ArrayList<HLTide>();
		long start = from.getMillis() - MARGIN;
		// A sample taken before start gives the loop three points from its very first step.
		double h0 = harmonic(start - STEP), h1 = harmonic(start);
		for (long t = start; t < to.getMillis() + MARGIN; t += STEP) {
			double h2 = harmonic(t + STEP);
			// h1 is an extreme when it rises from h0 and does not rise to h2, or the reverse; the
			// strict test on one side counts a flat top of two equal samples only once.
			if ((h1 > h0 && h1 >= h2) || (h1 < h0 && h1 <= h2)) {
				double d = h0 - 2 * h1 + h2;
				// This is the vertex of the parabola through the three samples, in steps from t.
				// Example: h0 = 1.0, h1 = 1.2 and h2 = 1.1 give d = -0.3 and shift = 0.167, so the
				// high water is 1 minute after t at 1.2042 m.
				double shift = d == 0 ? 0 : 0.5 * (h0 - h2) / d;
				all.add(extreme(t + Math.round(shift * STEP), h1 - 0.25 * (h0 - h2) * shift, h1 > h0 ? 1 : -1, from.getZone()));
			}
			h0 = h1;
			h1 = h2;
		}
		if (sub != null) {
			// springs and neaps ranges of the principal harbour set where each tide lies between them
			double[] sn = springNeap(harbor);
			double[] ranges = new double[all.size()];
			for (int i = 0; i < all.size(); i++) {
				// Each tide's range is taken from the previous extreme, or, for the first, from
				// the next one, on the principal's heights; all ranges are computed before any
				// height is corrected.
				ranges[i] = Math.abs(all.get(i).height - all.get(i > 0 ? i - 1 : i + 1).height);
			}
			for (int i = 0; i < all.size(); i++) {
				HLTide e = all.get(i);
				// k places the range between the neap range (PM − BM) and the spring range (PV −
				// BV). With PV 6, PM 5, BM 3 and BV 2, a 3 m range gives k = (3 − 2) / (4 − 2) =
				// 0.5, halfway from the neap to the spring corrections. k is kept within 0..1, and
				// it is 1 (spring corrections) when the spring range is not the larger.
				double k = sn[0] - sn[3] > sn[1] - sn[2]
						? Math.max(0, Math.min(1, (ranges[i] - (sn[1] - sn[2])) / ((sn[0] - sn[3]) - (sn[1] - sn[2])))) : 1;
				double minutes = e.type == 1 ? sub.pmT + k * (sub.pvT - sub.pmT) : sub.bmT + k * (sub.bvT - sub.bmT);
				e.height += e.type == 1 ? sub.pmH + k * (sub.pvH - sub.pmH) : sub.bmH + k * (sub.bvH - sub.bmH);
				// The corrections are in minutes, and the time moves by them converted to
				// milliseconds.
				e.time = e.time.plusMillis((int) Math.round(minutes * 60000));
			}
		}
		ArrayList<HLTide> span = new ArrayList<HLTide>();
		for (HLTide e : all) {
			// Filtering happens after correction, because a secondary harbour's time shift can
			// move an extreme into or out of the span; from is included and to is not.
			if (!e.time.isBefore(from) && e.time.isBefore(to)) {
				span.add(e);
			}
		}
		return span;
	}

	/**
	 * The tide at an instant: its height, whether it is high or low water, rising or falling, and
	 * how far it has gone from low (0 %) to high water (100 %).
	 */
	public HLTide state(DateTime time) {
		HLTide before = null, after = null;
		// A window of MARGIN on each side holds the extremes around time.
		for (HLTide e : extremes(time.minus(MARGIN), time.plus(MARGIN))) {
			// An extreme exactly at time counts as the one before; after keeps the first extreme
			// later than time.
			if (!e.time.isAfter(time)) {
				before = e;
			} else if (after == null) {
				after = e;
			}
		}
		HLTide state = new HLTide();
		state.time = time;
		long t = time.getMillis(), t0 = before.time.getMillis(), t1 = after.time.getMillis();
		// Secondary heights follow half a cosine between the two extremes: going from 1.0 m to 5.0
		// m, the halfway point gives (1 − cos(π/2)) / 2 = 0.5, so 3.0 m.
		state.height = sub == null ? harmonic(t)
				: before.height + (after.height - before.height) * (1 - Math.cos(Math.PI * (t - t0) / (t1 - t0))) / 2;
		if (t - t0 <= AT_EXTREME) {
			state.type = before.type;
		} else if (t1 - t <= AT_EXTREME) {
			state.type = after.type;
		} else {
			// Between extremes the type is twice the next extreme's: heading to high water gives 2
			// (rising), heading to low water gives -2 (falling).
			state.type = 2 * after.type;
		}
		double low = Math.min(before.height, after.height), high = Math.max(before.height, after.height);
		// The result is clamped because a harmonic height can pass the parabola-refined extremes
		// slightly; 3.0 m between 1.0 and 5.0 gives 50.
		state.pct = Math.max(0, Math.min(100, 100 * (state.height - low) / (high - low)));
		return state;
	}

	/**
	 * The mean high and low waters of springs and neaps (PV, PM, BM, BV) of a principal harbour in
	 * metres: its own when the CSV gives them, else from its mean level, M2 and S2.
	 */
	static double[] springNeap(HarborRec h) {
		// The stored values are used when either PV or BV is nonzero.
		if (h.pvH != 0 || h.bvH != 0) {
			return new double[] {h.pvH, h.pmH, h.bmH, h.bvH};
		}
		// a[5] is M2 and a[6] is S2. Example: z0 400, M2 150 and S2 50 cm give PV 6.0, PM 5.0, BM
		// 3.0 and BV 2.0 m.
		double z = h.z0 / CM, m = h.a[5] / CM, s = h.a[6] / CM;
		return new double[] {z + m + s, z + m - s, z - m + s, z - m - s};
	}

	/**
	 * The mean high and low waters of springs and neaps (PV, PM, BM, BV) of this harbour in metres.
	 */
	public double[] averages() {
		double[] sn = springNeap(harbor);
		if (sub != null) {
			// Each of the principal harbour's four means is shifted by the secondary harbour's
			// matching height correction.
			sn = new double[] {sn[0] + sub.pvH, sn[1] + sub.pmH, sn[2] + sub.bmH, sn[3] + sub.bvH};
		}
		return sn;
	}

	/**
	 * The tide coefficient of each high water of the day starting at dayStart: 100 times the
	 * principal harbour's high water above mean level over its mean spring semi-range (about 100
	 * at mean springs, 45 at mean neaps), kept within 20..120. With no high water that day, the
	 * next one's.
	 */
	public ArrayList<Integer> coefficients(DateTime dayStart) {
		double[] sn = springNeap(harbor);
		ArrayList<Integer> coefficients = new ArrayList<Integer>();
		// The private constructor gives a Tide without the secondary harbour, so these are the
		// principal harbour's own heights.
		Tide principal = sub == null ? this : new Tide(harbor);
		// Two days are searched so that a day without a high water still yields the next one.
		for (HLTide e : principal.extremes(dayStart, dayStart.plusDays(2))) {
			// The first high water found is always kept, even past the day; later ones are kept
			// only before the day ends.
			if (e.type == 1 && (coefficients.isEmpty() || e.time.isBefore(dayStart.plusDays(1)))) {
				// Example: a mean level of 4.0 m with PV 6.0 and BV 2.0 gives a semi-range of 2.0,
				// so a high water at 6.0 m gives 100 × 2.0 / 2.0 = 100.
				long c = Math.round(100 * (e.height - harbor.z0 / CM) / ((sn[0] - sn[3]) / 2));
				coefficients.add((int) Math.max(20, Math.min(120, c)));
			}
		}
		return coefficients;
	}

	private Tide(HarborRec harbor) {
		this.harbor = harbor;
		this.sub = null;
	}
}
