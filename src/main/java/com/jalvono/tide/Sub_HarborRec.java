/*
 * Adds only the principal harbour's id, which DB_Tides stores in sub_harbor and Tide follows to
 * load that harbour's constants.
 */
package com.jalvono.tide;

/**
 * One row of tides_data/sub_harbor.csv: a secondary harbour, predicted from the high and low
 * waters of its principal harbour (id_principal) corrected by PV/PM/BM/BV (metres, minutes).
 */
public class Sub_HarborRec extends HarborRec {
	public int idPrincipal;

	public void setId_principal(int idPrincipal) { this.idPrincipal = idPrincipal; }
}
