package settings;

/**
 * The preferences screen's shared instance; it holds nothing.
 */
public final class SettingsHelper {
}
