/*
 * Abstract base that adds nothing to DeviceRecord; CountedItem and TextItem extend it.
 */
package app.model;

public abstract class JsonItem extends DeviceRecord {
}
