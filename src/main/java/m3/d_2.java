/*
 * Declares a generic dataset contract for MPAndroidChart entries of type T. It pairs index lookups
 * for colors, gradients and entries with x/y lookups, one of which takes a DataSet.Rounding mode,
 * and it has list-returning queries by x. It also has accessors returning Typeface,
 * ValueFormatter, YAxis.AxisDependency, MPPointF and DashPathEffect, a setter that takes a
 * ValueFormatter, and a two-float range method.
 */
package m3;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public interface d_2<T extends Entry> {

    int A(int index);

    boolean B();

    float C();

    float D();

    T E(int index);

    List<Integer> F();

    GradientColor G(int index);

    float J();

    DashPathEffect K();

    T L(float x, float y);

    void M(float start, float end);

    T N(float x, float y, DataSet.Rounding mode);

    boolean P();

    int Q(int index);

    List<T> a(float x);

    int b(T entry);

    List<GradientColor> d();

    Typeface e();

    boolean h();

    String i();

    boolean isVisible();

    void j(ValueFormatter value);

    int k();

    float l();

    float m();

    boolean o();

    GradientColor s();

    YAxis.AxisDependency t();

    float u();

    ValueFormatter v();

    int w();

    MPPointF x();

    float y();

    int z();

}
