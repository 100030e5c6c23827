/*
 * Fixes d_2 to PieEntry and adds no members of its own.
 */
package m3;

import com.github.mikephil.charting.data.PieEntry;

public interface e_2 extends d_2<PieEntry> {

}
