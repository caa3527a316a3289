/*
 * Callbacks for drag deltas, a fling's start point and velocity, scaling about a focus point, and
 * scale end.
 */
package com.youzan.yzimg.photoview;

public interface OnScaleDragGestureListener {

  void onDrag(float dx, float dy);

  void onFling(float startX, float startY, float velocityX, float velocityY);

  void onScale(float scaleFactor, float focusX, float focusY);

  void onScaleEnd();
}
