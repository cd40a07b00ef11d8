#!/bin/sh
# Regenerates the GRIB test files from eccodes' GRIB1 sample (Debian package libeccodes-tools).
# test.grb: 4x3 grid, lat 50..48 N (rows N->S), lon -5..-2, NCEP centre 7, table 2, reference 2024-01-01 00Z:
#  1-3 ugrd = i, vgrd = -i, prmsl = 100000+100*i at +0 h; 4-6 the same +1 at +6 h (i = point 0..11);
#  7 apcp = i/2 accumulated 0-6 h; 8 htsgw = i/4 at +0 h, rows S->N, points 1 and 6 missing (bitmap).
# test.grb.bz2: bzip2 copy; test2.grb: one GRIB edition 2 message; cut.grb: test.grb cut short in record 3.
set -e
cd "$(dirname "$0")"
S=/usr/share/eccodes/samples
cat > rules.tmp <<'R'
set centre = 7; set table2Version = 2; set dataDate = 20240101; set dataTime = 0;
set Ni = 4; set Nj = 3; set iDirectionIncrement = 1000; set jDirectionIncrement = 1000;
set latitudeOfFirstGridPoint = 50000; set latitudeOfLastGridPoint = 48000;
set longitudeOfFirstGridPoint = -5000; set longitudeOfLastGridPoint = -2000;
set P1 = 0; set indicatorOfTypeOfLevel = 105; set level = 10;
set indicatorOfParameter = 33; set values = {0,1,2,3,4,5,6,7,8,9,10,11}; write;
set indicatorOfParameter = 34; set values = {0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11}; write;
set indicatorOfTypeOfLevel = 102; set level = 0; set indicatorOfParameter = 2;
set values = {100000,100100,100200,100300,100400,100500,100600,100700,100800,100900,101000,101100}; write;
set P1 = 6; set indicatorOfTypeOfLevel = 105; set level = 10;
set indicatorOfParameter = 33; set values = {1,2,3,4,5,6,7,8,9,10,11,12}; write;
set indicatorOfParameter = 34; set values = {1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10}; write;
set indicatorOfTypeOfLevel = 102; set level = 0; set indicatorOfParameter = 2;
set values = {100001,100101,100201,100301,100401,100501,100601,100701,100801,100901,101001,101101}; write;
set indicatorOfTypeOfLevel = 1; set indicatorOfParameter = 61; set P1 = 0; set P2 = 6; set timeRangeIndicator = 4;
set values = {0,0.5,1,1.5,2,2.5,3,3.5,4,4.5,5,5.5}; write;
set indicatorOfParameter = 100; set P2 = 0; set timeRangeIndicator = 0; set jScansPositively = 1;
set latitudeOfFirstGridPoint = 48000; set latitudeOfLastGridPoint = 50000;
set bitmapPresent = 1; set missingValue = 9999; set values = {0,9999,0.5,0.75,1,1.25,9999,1.75,2,2.25,2.5,2.75}; write;
R
grib_filter -o rules.grb rules.tmp $S/regular_ll_sfc_grib1.tmpl
# decimal scale 2: 9 to 17 bits a value
grib_set -s setDecimalPrecision=2 rules.grb test.grb
rm rules.tmp rules.grb
bzip2 -kf test.grb
head -c 300 test.grb > cut.grb
grib_set -s edition=2 $S/regular_ll_sfc_grib1.tmpl test2.grb
