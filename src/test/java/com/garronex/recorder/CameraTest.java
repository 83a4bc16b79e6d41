/*
 * Tests the floating camera window that the service shows, on cameras registered with
 * Robolectric's camera manager. addCamera registers the ids before the service starts. The window
 * is then created, and showSurface hands it a 720x1280 surface, which is the point at which a
 * camera device opens. device() reads the opened device by reflection from the view's
 * Camera2Proxy, so null means no camera is open. With no camera registered, the window removes
 * itself once its surface arrives.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;

import com.garronex.recorder.model.Camera2Proxy;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.windows_widget.Camera2View;
import com.garronex.recorder.view.windows_widget.ViewCamera;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public class CameraTest extends AppTestBase {

    /**
     * Registers a camera with the given lens facing and two output sizes, 1440x1080 and 1920x1080,
     * under the given id.
     */
    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        // 4:3 covers the view with less area than 16:9, the view's ratio
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1440, 1080)).addOutputSize(new Size(1920, 1080)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /** The window is drawn: its TextureView hands over its surface. */
    private static void showSurface(ViewCamera viewCamera) {
        TextureView texture = viewCamera.findViewById(R.id.viewTextureCamera);
        // 720x1280 has a ratio of 1280/720 = 16/9, matching 1920x1080. The listener call stands in
        // for the view being drawn, and idle() lets the camera open.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
    }

    private static CameraDevice device(ViewCamera viewCamera) throws Exception {
        Camera2Proxy proxy = ((Camera2View) viewCamera.findViewById(R.id.viewTextureCamera)).getCameraProxy();
        // Reads the private cameraDevice field of the proxy; it is null after the window has
        // closed its camera.
        return (CameraDevice) getField(proxy, "cameraDevice");
    }

    @Test
    public void cameraWindowOpensSwitchesAndCloses() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        MyService service = startServices();
        // Posting the 'action_eye' event on the default EventBus makes the service create its
        // camera window, read back by reflection.
        EventBus.getDefault().post(new TranferAction("action_eye"));
        ViewCamera viewCamera = (ViewCamera) getField(service, "viewCamera");
        assertNotNull(viewCamera);
        showSurface(viewCamera);
        // The back camera, id 0, is the one opened first.
        assertEquals("0", device(viewCamera).getId());
        // 1920x1080 wins over 1440x1080 because its 16:9 matches the surface.
        assertEquals(new Size(1920, 1080), viewCamera.getPreviewSize());

        // The rotate button switches to the front camera, id 1; idle() lets the reopen finish
        // before the id is read.
        viewCamera.findViewById(R.id.btnXoayCamera).performClick();
        idle();
        assertEquals("1", device(viewCamera).getId());

        // The close button releases the device and clears the service's viewCamera field.
        viewCamera.findViewById(R.id.btnCloseCamera).performClick();
        idle();
        assertNull(device(viewCamera));
        assertNull(getField(service, "viewCamera"));
    }

    @Test
    public void notificationCameraButtonWithoutCameraRemovesWindow() throws Exception {
        MyService service = startServices();
        // ACTION_EYE_VIEW from the notification opens the same window as the event, here with no
        // camera registered at all.
        service.onStartCommand(new Intent(MyService.ACTION_EYE_VIEW), 0, 1);
        ViewCamera viewCamera = (ViewCamera) getField(service, "viewCamera");
        assertNotNull(viewCamera);
        showSurface(viewCamera);
        // Once the surface is ready and no camera can be opened, the service drops its reference
        // and the view is detached.
        assertNull(getField(service, "viewCamera"));
        assertFalse(viewCamera.isAttachedToWindow());
    }
}
