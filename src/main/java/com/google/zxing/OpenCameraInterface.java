/*
 * Abstraction for obtaining a Camera instance so the opening strategy can be swapped.
 */
package com.google.zxing;

import android.hardware.Camera;

public abstract interface OpenCameraInterface
{
  public abstract Camera open();
}
