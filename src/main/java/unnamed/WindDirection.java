/*
 * Sixteen compass points listed clockwise from north, each carrying its upper-case abbreviation as
 * a label. A constant's position times 22.5 equals its bearing in degrees, so wind_e at position 4
 * is 90.
 */
package unnamed;

public enum WindDirection {
    wind_n("N"),
    wind_nne("NNE"),
    wind_ne("NE"),
    wind_ene("ENE"),
    wind_e("E"),
    wind_ese("ESE"),
    wind_se("SE"),
    wind_sse("SSE"),
    wind_s("S"),
    wind_ssw("SSW"),
    wind_sw("SW"),
    wind_wsw("WSW"),
    wind_w("W"),
    wind_wnw("WNW"),
    wind_nw("NW"),
    wind_nnw("NNW");
    
    private String label;
    
     WindDirection(String label){
        this.label = label;
    }
    
   public String getLabel(){
        return label;
    }

}
