package app.model;

/**
 * Reads successive integers, encoded in 13-bit chunks, out of a string.
 */
public final class CodePointReader {
    public String source;
    public int position;
}
