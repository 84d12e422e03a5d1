/*
 * Holds shared int codes. The FNC_ values identify function types, such as FNC_DIM for dimmers,
 * which DimPanel uses in HashKey and SetItem calls. The BTN_ values number buttons 1 to 9, and
 * LVL_ON and LVL_OFF are the byte levels for full on and off. The codes are grouped by topic, not
 * by value.
 */
package lorsalor;

public class NbtConstants {
    public static final int FNC_NO = 0;
    public static final int FNC_REL = 1;
    public static final int FNC_DIM = 2;
    public static final int FNC_PROCES = 3;
    public static final int FNC_IFELSE = 4;
    public static final int FNC_TIMED = 5;
    public static final int FNC_MTRSTARTSTOP = 6;
    public static final int FNC_FAN = 7;
    public static final int FNC_LMD = 8;
    public static final int FNC_TLM = 9;
    public static final int FNC_GMD = 10;
    public static final int FNC_TRANS = 11;
    public static final int FNC_MOTION = 12;
    /**
     * No constant in this class has the value 13.
     */
    public static final int FNC_REGIME = 14;
    public static final int FNC_FLAG = 15;
    public static final int FNC_DIMUPDOWN = 16;
    public static final int FNC_DIMUP = 18;
    public static final int FNC_DIMDOWN = 19;
    public static final int FNC_SENSOR = 20;
    public static final int FNC_LCD = 30;
    public static final int FNC_AUDZONE = 31;
    public static final int FNC_AUDIOUP = 32;
    public static final int FNC_AUDIODOWN = 33;
    public static final int FNC_AUDIOSWITCH = 34;
    public static final int FNC_AUDIOLAUX = 35;
    public static final int FNC_AUDIOON = 36;
    public static final int FNC_AUDIOOFF = 37;
    public static final int FNC_AUDIOFM = 38;
    public static final int FNC_AUDIOCD = 39;
    public static final int FNC_AUDIOTAPE = 40;
    public static final int FNC_AUDIOVIDEO = 41;
    public static final int FNC_AUDIOAUX = 42;
    public static final int FNC_AUDIOLVIDEO = 43;
    public static final int FNC_AUDIOKEY = 44;
    public static final int FNC_AUDIOLON = 45;
    public static final int FNC_AUDIOLOFF = 46;
    public static final int FNC_AUDIOLFM = 47;
    public static final int FNC_AUDIOLCD = 48;
    public static final int FNC_AUDIOLTAPE = 49;
    public static final int FNC_TPBEEP = 51;
    public static final int FNC_TPKEY = 52;
    public static final int FNC_SERVICE = 53;
    public static final int FNC_TPDISP = 54;
    public static final int FNC_MTRUPDOWN = 55;
    public static final int FNC_SPEEDAND = 56;
    public static final int FNC_SPEEDOR = 57;
    public static final int FNC_AIRZONE = 58;
    public static final int FNC_COND = 60;
    public static final int FNC_SECZONE1 = 61;
    public static final int FNC_SENSEXT = 65;
    public static final int FNC_AUDEXT = 66;
    public static final int FNC_OPTION = 67;
    public static final int FNC_TPLCDS = 68;
    public static final int FNC_CLKFNC = 69;
    public static final int FNC_SERVUS = 70;
    public static final int FNC_AUDIOSRC6 = 71;
    public static final int FNC_AUDIOSRC7 = 72;
    public static final int FNC_AUDIOSRC8 = 73;
    public static final int FNC_AUDIOLSRC6 = 74;
    public static final int FNC_AUDIOLSRC7 = 75;
    public static final int FNC_AUDIOLSRC8 = 76;
    public static final int FNC_AUDIOMUTE = 77;
    public static final int FNC_AUDIOKEY0 = 78;
    public static final int FNC_AUDIOKEY1 = 79;
    public static final int FNC_AUDIOKEY2 = 80;
    public static final int FNC_AUDIOKEY3 = 81;
    public static final int FNC_AUDIOKEY4 = 82;
    public static final int FNC_AUDIOKEY5 = 83;
    public static final int FNC_AUDIOKEY6 = 84;
    public static final int FNC_AUDIOKEY7 = 85;
    public static final int FNC_AUDIOKEY8 = 86;
    public static final int FNC_AUDIOKEY9 = 87;

    /**
     * These fill the values 21 to 29 between FNC_SENSOR and FNC_LCD.
     */
    public static final int FNC_TEMPUP = 21;
    public static final int FNC_TEMPDOWN = 22;
    public static final int FNC_TEMPDAYNIGHT = 23;
    public static final int FNC_TEMPFROST = 24;

    public static final int FNC_TEMPNACHT = 25;
    public static final int FNC_TEMPDAG = 26;
    public static final int FNC_TEMPSETNACHT = 27;
    public static final int FNC_SENSLVL = 28;
    public static final int FNC_TEMPSETDAG = 29;
    /**
     * Together with FNC_TEMPSPAUTO and FNC_TEMPSETSTANDBY, this group takes the values 88 to 99.
     */
    public static final int FNC_TEMPDAYSTANDBY = 90;
    public static final int FNC_TEMPSTANDBYNIGHT = 91;
    public static final int FNC_TEMPWINDOWOPEN = 92;
    public static final int FNC_TEMPSTANDBY = 93;
    public static final int FNC_TEMPPRESET = 64;
    public static final int FNC_TEMPAUTO = 94;
    public static final int FNC_TEMPHEAT = 95;
    public static final int FNC_TEMPCOOL = 96;
    public static final int FNC_TEMPSPLOW = 97;
    public static final int FNC_TEMPSPMED = 98;
    public static final int FNC_TEMPSPHIGH = 99;
    public static final int FNC_TEMPSPAUTO = 89;
    public static final int FNC_TEMPSETSTANDBY = 88;

    public static final int FNC_TEMPONOFF = 104;
    public static final int FNC_TEMPVENT = 105;
    public static final int FNC_TEMPSTOP = 106;
    public static final int FNC_TEMPHEATP = 107;

    //Interface
    public static final int FNC_IINTERF = 100;
    public static final int FNC_ROOM = 101;
    public static final int FNC_LOAD = 102;
    public static final int FNC_MOTORREL = 103;

    /**
     * These reuse 104 and 105, the same values as FNC_TEMPONOFF and FNC_TEMPVENT, so a comparison
     * against one name also matches the other.
     */
    public static final int FNC_READERS = 104;
    public static final int FNC_OINTERF = 105;

    //GUI
    public static final int FNC_GUIGOTOPAGE = 1002;
    public static final int FNC_CAM = 1003;
    public static final int FNC_RGB = 1004;
    public static final int FNC_URL = 1005;

    /**
     * The BTN_ numbers 1 to 9 are the same as some FNC_ values, so the code that reads them must
     * know from context which set it is reading.
     */
    public static final int BTN_UP = 1;
    public static final int BTN_DOWN = 2;
    public static final int BTN_MENU = 3;
    public static final int BTN_ONOFF = 4;
    public static final int BTN_MODE = 5;
    public static final int BTN_SPEED = 6;
    public static final int BTN_DAY = 7;
    public static final int BTN_NIGHT = 8;
    public static final int BTN_STANDBY = 9;


    /**
     * Declared as byte but compared with int levels in DimPanel, where 100 means full on (slider
     * at the top) and 0 means off.
     */
    public static final byte LVL_ON = 100;
    public static final byte LVL_OFF = 0;

}
