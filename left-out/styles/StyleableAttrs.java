package styles;

/**
 * Each array is kept in ascending ID order. Values read against an array come back by position, so
 * inserting or reordering entries shifts every index.
 */
public abstract class StyleableAttrs {

    public final static int[] attrsFirst = new int[] {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f04002e, 0x7f040250
    };
    public final static int[] attrsSecond = new int[] {
            0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3
    };
    public final static int[] attrsThird = new int[] {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0401eb, 0x7f0401f4, 0x7f0401f5, 0x7f0401f6, 0x7f040488
    };
    public final static int[] attrsFourth = new int[] {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    public final static int[] attrsFifth = new int[] {
            0x010101a5, 0x01010514
    };
}
