package m3;

import i3.j_2;

public interface e_2 extends d_2<j_2> {

}
