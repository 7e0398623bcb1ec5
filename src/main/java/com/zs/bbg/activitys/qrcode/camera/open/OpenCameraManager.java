/*
 * build returns a new DefaultOpenCameraInterface on every call, used to open the camera.
 */
package com.zs.bbg.activitys.qrcode.camera.open;

/**
 * Gives callers outside this package the way the camera is opened.
 */
public final class OpenCameraManager {

  public OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }

}
