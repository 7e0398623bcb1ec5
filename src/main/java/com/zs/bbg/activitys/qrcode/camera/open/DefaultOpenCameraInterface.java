/*
 * Opens a camera by returning Camera.open(), the device's first back-facing camera.
 */
package com.zs.bbg.activitys.qrcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
