/*
 * Six int codes numbered 0 to 5, used as named option values.
 */
package lorsalor;

public class HSConstants {

    public static final int GEEN = 0;
    public static final int BOVEN = 1;
    public static final int RECHTS = 2;
    public static final int ONDER = 3;
    public static final int LINKS = 4;
    public static final int MIDDEN = 5;


}
