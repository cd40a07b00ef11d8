package com.jalvono.paid;

/**
*
* The OpenSkiron and Open WRF pages (extra "url"): GRIB links are downloaded as on the
* MeteoConsult page.
*/
public class OpenSkironActivity extends MeteoConsultActivity {
}
