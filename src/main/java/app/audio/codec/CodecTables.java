/*
 * Fixed tables of 16-bit constants with eight entries per filter coefficient, plus a few short
 * tables. SirenDecoder keeps its own int copies of several of them: stepTable matches its
 * stepSizes, qTableB matches its rateTable, and lpcWeights matches its coefficient multipliers.
 */
package app.audio.codec;

public abstract class CodecTables
{

    public static final short defaultGains[] = {
        20480, 20480, 20480, 20480, 13964, 15360, 8534, 9036
    };
    public static final short biasTable[] = {
        0, 0, 2048, -2560, 94, -1792, -341, -1144
    };
    /**
     * These are the negated centring offsets: SirenDecoder subtracts 32, 32, 16, 16, 8, 8, 4, 4
     * from the eight header indexes before scaling them.
     */
    public static final short coarseOffsets[] = {
        -32, -32, -16, -16, -8, -8, -4, -4
    };
    public static final short fineMasks[] = {
        31, 31, 15, 15, 7, 7, 3, 3
    };
    public static final short lpcWeights[] = {
        13107, 13107, 13107, 13107, 19223, 17476, 31454, 29708
    };
    public static final short qTableA[] = {
        6554, 16384, 26214, 32767
    };
    public static final short qTableB[] = {
        3277, 11469, 21299, 32767
    };
    public static final short firTaps[] = {
        -134, -374, 0, 2054, 5741, 8192, 5741, 2054, 0, -374, 
        -134
    };
    public static final short decayTable[] = {
        29128, 26215, 23832, 21846, 20165, 18725, 17476, 16384
    };
    public static final short stepTable[] = {
        18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767
    };

}
