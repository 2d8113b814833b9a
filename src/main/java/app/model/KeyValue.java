/*
 * Immutable string pair; both fields are final and set once in the constructor.
 */
package app.model;

public final class KeyValue {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

}
