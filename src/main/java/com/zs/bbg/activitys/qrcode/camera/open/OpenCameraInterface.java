package com.zs.bbg.activitys.qrcode.camera.open;

import android.hardware.Camera;

/**
 * Lets callers choose how the camera is opened without depending on one implementation.
 */
public interface OpenCameraInterface {
  
  /**
   * @return a {@link Camera} instance
   */
  Camera open();
  
}
