package platform;

/**
 * Holds one shared object; ServiceLink keeps itself here for PlaybackController.
 */
public final class SharedRegistry {
    public Object value;
}
