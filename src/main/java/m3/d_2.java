package m3;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import i3.h_2;
import i3.i_2;

import java.util.List;

public interface d_2<T extends i_2> {

    int A(int index);

    boolean B();

    float C();

    float D();

    T E(int index);

    List<Integer> F();

    o3.a_2 G(int index);

    float J();

    DashPathEffect K();

    T L(float x, float y);

    void M(float start, float end);

    T N(float x, float y, h_2.a_2 mode);

    boolean P();

    int Q(int index);

    List<T> a(float x);

    int b(T entry);

    List<o3.a_2> d();

    Typeface e();

    boolean h();

    String i();

    boolean isVisible();

    void j(j3.d_2 value);

    int k();

    float l();

    float m();

    boolean o();

    o3.a_2 s();

    h3.i_2.a_2 t();

    float u();

    j3.d_2 v();

    int w();

    q3.c_2 x();

    float y();

    int z();

}
