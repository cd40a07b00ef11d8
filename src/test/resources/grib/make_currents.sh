#!/bin/sh
# Makes the current and wave files (map tests) from eccodes' GRIB1 sample (Debian package libeccodes-tools), centre 255,
# table 3, 2024-01-01 00Z, +0 h and +6 h, lat 50..49 N (rows N->S), lon -5..0 (col 0..5 west->east), 1 degree:
# curdir.grb: uogrd = 0.5 + 0.01 col, vogrd = 0.01 row m/s and wvdir = 90 + col degrees (no wind, no wave heights);
# bsh_current_t.grb: uogrd and vogrd as above with columns 2 and 3 missing (bitmap), as on land;
# wvdir.grb: htsgw = 2 + 0.01 col m and wvdir = 340 + 0.01 col degrees at +0 h, 10 + 0.01 col at +6 h.
set -e
cd "$(dirname "$0")"
v() { awk "BEGIN { for (r = 0; r < 2; r++) for (c = 0; c < 6; c++) printf \"%s%s\", (r + c ? \",\" : \"\"), (c == 2 || c == 3) && $2 ? 9999 : $1 }"; }
for f in curdir bsh_current_t wvdir; do
	m=$([ $f = bsh_current_t ] && echo 1 || echo 0)
	{
		echo 'set centre = 255; set subCentre = 0; set table2Version = 3; set dataDate = 20240101; set dataTime = 0;'
		echo 'set Ni = 6; set Nj = 2; set iDirectionIncrement = 1000; set jDirectionIncrement = 1000;'
		echo 'set latitudeOfFirstGridPoint = 50000; set latitudeOfLastGridPoint = 49000;'
		echo 'set longitudeOfFirstGridPoint = -5000; set longitudeOfLastGridPoint = 0;'
		echo 'set decimalScaleFactor = 2; set bitsPerValue = 16; set indicatorOfTypeOfLevel = 1; set level = 0;'
		echo 'set bitmapPresent = 1; set missingValue = 9999;'
		for h in 0 6; do
			if [ $f = wvdir ]; then
				echo "set P1 = $h; set indicatorOfParameter = 100; set values = {$(v 2+0.01*c 0)}; write;"
				echo "set indicatorOfParameter = 101; set values = {$(v $([ $h = 0 ] && echo 340 || echo 10)+0.01*c 0)}; write;"
				continue
			fi
			echo "set P1 = $h; set indicatorOfParameter = 49; set values = {$(v 0.5+0.01*c $m)}; write;"
			echo "set indicatorOfParameter = 50; set values = {$(v 0.01*r $m)}; write;"
			[ $f = curdir ] && echo "set indicatorOfParameter = 101; set values = {$(v 90+c 0)}; write;"
		done
	} > rules.tmp
	grib_filter -o $f.grb rules.tmp /usr/share/eccodes/samples/regular_ll_sfc_grib1.tmpl
done
rm rules.tmp
