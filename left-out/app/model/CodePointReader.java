package app.model;

public final class CodePointReader {

    /**
     * Read the next encoded value from the source string.
     */
    public int readCodePoint() {
        int current = source.charAt(position++);
        if (current < 55296) {
            return current;
        }

        // A char at or above 55296 carries 13 bits, and the final char below 55296 is shifted in
        // whole. For example, 55301 then 3 gives 6149 | 3<<13 = 30725.
        int cp = current & 8191;
        int shift = 13;
        while (true) {
            current = source.charAt(position++);
            if (current >= 55296) {
                cp |= (current & 8191) << shift;
                shift += 13;
            } else {
                return cp | (current << shift);
            }
        }
    }
}
