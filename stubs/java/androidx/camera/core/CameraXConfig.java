/*
 * Stand-in for CameraX's CameraXConfig (androidx.camera.core); CameraX is not in the build, and the
 * camera is a device. Holds the name of the camera implementation a config stands for.
 */
package androidx.camera.core;

public final class CameraXConfig {
    private final String implementation;

    public CameraXConfig(String implementation) {
        this.implementation = implementation;
    }

    /** Lets an Application hand CameraX its configuration. */
    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
