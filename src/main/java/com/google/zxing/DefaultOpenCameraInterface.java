/*
 * Default camera opener that returns the device's default camera via Camera.open.
 */
package com.google.zxing;

import android.hardware.Camera;

final class DefaultOpenCameraInterface
  implements OpenCameraInterface
{
  public Camera open()
  {
    return Camera.open();
  }
}
