package m3;

public interface a_2 extends b_2<i3.c_2> {

    int H();

    int I();

    int c();

    int f();

    float g();

    boolean n();

    String[] p();
}
