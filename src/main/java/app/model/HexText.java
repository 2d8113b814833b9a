/*
 * Pairs a display value with a label, and converts byte arrays to upper-case hexadecimal text.
 */
package app.model;

public final class HexText {

    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    public final String value;
    public final String label;

    public HexText(String value, String label) {
        super();
        this.value = value;
        this.label = label;
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0 to 255, so byte -1 gives 255. Its high nibble
            // (v >>> 4) and low nibble (v & 0xF) each map to F, giving "FF".
            int v = bytes[i] & 0xFF;
            chars[i * 2] = hexDigits[v >>> 4];
            chars[i * 2 + 1] = hexDigits[v & 0xF];
        }

        return new String(chars);
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
