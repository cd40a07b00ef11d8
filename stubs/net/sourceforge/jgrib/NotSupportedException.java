package net.sourceforge.jgrib;

/**
 * Stands in for jgrib's NotSupportedException (net.sourceforge.jgrib, which no registry serves):
 * a GRIB feature this reader does not decode (edition 2, other grids or packings).
 */
public class NotSupportedException extends Exception {

	public NotSupportedException(String message) {
		super(message);
	}
}
