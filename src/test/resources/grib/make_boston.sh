#!/bin/sh
# Makes boston.grb (the meteogram tests) from eccodes' GRIB1 sample (Debian package libeccodes-tools): a 4x4 grid, lat 44..41 N
# (rows N->S), lon -72..-69, 1 degree, NCEP centre 7, table 2, 2024-01-01 00Z. At +0 h and +6 h:
# ugrd = -6.1 + 0.1 col, vgrd = -8.1 + 0.1 row m/s (about 10 m/s from 37 deg; eccodes writes a constant
# field with no bits and an unscaled reference value, hence the slopes); prmsl = 101000 + 160 col + 400 row Pa;
# tmp = 283.65 + 4 col K at +0 h, 2 K more at +6 h (col 0..3 west->east, row 0..3 north->south).
set -e
cd "$(dirname "$0")"
v() { awk "BEGIN { for (r = 0; r < 4; r++) for (c = 0; c < 4; c++) printf \"%s%.2f\", (r + c ? \",\" : \"\"), $1 }"; }
{
	echo 'set centre = 7; set table2Version = 2; set dataDate = 20240101; set dataTime = 0;'
	echo 'set Ni = 4; set Nj = 4; set iDirectionIncrement = 1000; set jDirectionIncrement = 1000;'
	echo 'set latitudeOfFirstGridPoint = 44000; set latitudeOfLastGridPoint = 41000;'
	echo 'set longitudeOfFirstGridPoint = -72000; set longitudeOfLastGridPoint = -69000;'
	echo 'set decimalScaleFactor = 2; set bitsPerValue = 24;'
	for h in 0 6; do
		echo "set P1 = $h; set indicatorOfTypeOfLevel = 105; set level = 10;"
		echo "set indicatorOfParameter = 33; set values = {$(v -6.1+0.1*c)}; write;"
		echo "set indicatorOfParameter = 34; set values = {$(v -8.1+0.1*r)}; write;"
		echo "set indicatorOfTypeOfLevel = 102; set level = 0; set indicatorOfParameter = 2;"
		echo "set values = {$(v '101000+160*c+400*r')}; write;"
		echo "set indicatorOfTypeOfLevel = 105; set level = 2; set indicatorOfParameter = 11;"
		echo "set values = {$(v "283.65+$h/3+4*c")}; write;"
	done
} > rules.tmp
grib_filter -o boston.grb rules.tmp /usr/share/eccodes/samples/regular_ll_sfc_grib1.tmpl
rm rules.tmp
# waves.grb, the same grid and times without wind: prmsl as above, htsgw = 1 + 0.2 row m, wvdir = 350 in
# cols 0-1 and 10 in cols 2-3 at +0 h, 20 degrees more at +6 h. cur.grb, a name under 12 characters with
# centre 255, sub-centre 0, table 3: uogrd = 0.5 + 0.01 col, vogrd = 0.5 + 0.01 row m/s at +0 h and +6 h.
grid() {
	echo "set centre = $1; set subCentre = 0; set table2Version = $2; set dataDate = 20240101; set dataTime = 0;"
	echo 'set Ni = 4; set Nj = 4; set iDirectionIncrement = 1000; set jDirectionIncrement = 1000;'
	echo 'set latitudeOfFirstGridPoint = 44000; set latitudeOfLastGridPoint = 41000;'
	echo 'set longitudeOfFirstGridPoint = -72000; set longitudeOfLastGridPoint = -69000;'
	echo 'set decimalScaleFactor = 2; set bitsPerValue = 24; set indicatorOfTypeOfLevel = 1; set level = 0;'
}
{
	grid 7 2
	for h in 0 6; do
		echo "set P1 = $h; set indicatorOfParameter = 2; set values = {$(v '101000+160*c+400*r')}; write;"
		echo "set indicatorOfParameter = 100; set values = {$(v 1+0.2*r)}; write;"
		echo "set indicatorOfParameter = 101; set values = {$(v "((c < 2 ? 350 : 10) + $h * 20 / 6) % 360")}; write;"
	done
} > rules.tmp
grib_filter -o waves.grb rules.tmp /usr/share/eccodes/samples/regular_ll_sfc_grib1.tmpl
{
	grid 255 3
	for h in 0 6; do
		echo "set P1 = $h; set indicatorOfParameter = 49; set values = {$(v 0.5+0.01*c)}; write;"
		echo "set indicatorOfParameter = 50; set values = {$(v 0.5+0.01*r)}; write;"
	done
} > rules.tmp
grib_filter -o cur.grb rules.tmp /usr/share/eccodes/samples/regular_ll_sfc_grib1.tmpl
rm rules.tmp
