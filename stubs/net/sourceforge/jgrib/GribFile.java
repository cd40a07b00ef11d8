package net.sourceforge.jgrib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Stands in for jgrib's GribFile (net.sourceforge.jgrib, which no registry serves): a plain reader
 * of GRIB edition 1 files, plain or compressed with bzip2 or gzip. All records are indexed when the
 * file opens; their data are unpacked on first use.
 */
public class GribFile {

	private final List<GribRecord> records = new ArrayList<GribRecord>();

	public GribFile(String filename) throws IOException, NotSupportedException, NoValidGribException {
		InputStream in = new BufferedInputStream(new FileInputStream(filename));
		byte[] data;
		try {
			in.mark(3);
			int b0 = in.read(), b1 = in.read(), b2 = in.read();
			in.reset();
			if (b0 == 0x1f && b1 == 0x8b)
				in = new GZIPInputStream(in);
			else if (b0 == 'B' && b1 == 'Z' && b2 == 'h')
				in = new BZip2CompressorInputStream(in, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			data = out.toByteArray();
		} finally {
			in.close();
		}
		// records are found by their "GRIB" marker; anything between them is skipped
		for (int i = 0; i + 8 <= data.length; i++) {
			if (data[i] != 'G' || data[i + 1] != 'R' || data[i + 2] != 'I' || data[i + 3] != 'B')
				continue;
			if (data[i + 7] == 2)
				throw new NotSupportedException("GRIB edition 2 not supported");
			if (data[i + 7] != 1)
				continue;
			int length = GribRecord.uint(data, i + 4, 3);
			if (i + length > data.length || data[i + length - 4] != '7' || data[i + length - 1] != '7')
				throw new NoValidGribException("GRIB record " + (records.size() + 1) + " is cut short in " + filename);
			records.add(new GribRecord(data, i));
			i += length - 1;
		}
		if (records.isEmpty())
			throw new NoValidGribException("no GRIB record in " + filename);
	}

	public int getRecordCount() {
		return records.size();
	}

	/** Records are numbered from 1. */
	public GribRecord getRecord(int i) throws IOException, NoValidGribException, NotSupportedException {
		if (i < 1 || i > records.size())
			throw new NoSuchElementException("no GRIB record " + i);
		return records.get(i - 1);
	}

	/** The distinct parameter names, in file order. */
	public String[] getTypeNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (GribRecord r : records)
			names.add(r.getType());
		return names.toArray(new String[0]);
	}
}
