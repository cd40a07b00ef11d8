/*
 * Thirteen lowercase parameter codes, each enum constant named by its code.
 */
package unnamed;

public enum GribParameter{
    ugrd,
    vgrd,
    prmsl,
    tcdc,
    apcp,
    tmp,
    htsgw,
    wvdir,
    wvper,
    cape,
    hgt,
    uogrd,
    vogrd
};
