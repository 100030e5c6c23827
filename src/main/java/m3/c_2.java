/*
 * Extends the raw b_2 type and adds two int accessors.
 */
package m3;

public interface c_2 extends b_2 {

    int O();

    int q();

}
