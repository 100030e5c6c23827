/*
 * Narrows d_2 to an Entry subtype and adds one int accessor.
 */
package m3;

import com.github.mikephil.charting.data.Entry;

public interface b_2<T extends Entry> extends d_2<T> {

    int r();

}
