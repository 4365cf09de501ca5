/*
 * Stand-in for CameraX's Camera2Config (androidx.camera.camera2); CameraX is not in the build, and
 * the camera is a device.
 */
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {
    private Camera2Config() {
    }

    public static CameraXConfig defaultConfig() {
        return new CameraXConfig("camera2");
    }
}
