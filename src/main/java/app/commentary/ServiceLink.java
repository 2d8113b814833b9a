package app.commentary;

import net.quavivo.learnstudy.services.MusicService;

import platform.SharedRegistry;

/**
 * The playback controller's link to MusicService: target is the service, and delegate holds this
 * link again for the foreground start and stop steps.
 */
public final class ServiceLink {
    public final Object target;
    public final Object delegate;

    public ServiceLink(MusicService service) {
        this.target = service;
        SharedRegistry registry = new SharedRegistry();
        registry.value = this;
        this.delegate = registry;
    }
}
