package net.sourceforge.jgrib;

/**
 * Stands in for jgrib's NoValidGribException (net.sourceforge.jgrib, which no registry serves):
 * the file holds no well-formed GRIB record.
 */
public class NoValidGribException extends Exception {

	public NoValidGribException(String message) {
		super(message);
	}
}
