/*
 * Declares a chart dataset contract over BarEntry by extending b_2, adding int, float, boolean and
 * String[] accessors.
 */
package m3;

import com.github.mikephil.charting.data.BarEntry;

public interface a_2 extends b_2<BarEntry> {

    int H();

    int I();

    int c();

    int f();

    float g();

    boolean n();

    String[] p();
}
