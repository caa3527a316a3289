/*
 * Receives a scale factor together with the focus point's x and y.
 */
package com.youzan.yzimg.photoview;

public interface OnScaleChangeListener {

  void onScaleChange(float scaleFactor, float focusX, float focusY);
}
