package m3;

import i3.i_2;

public interface b_2<T extends i_2> extends d_2<T> {

    int r();

}
