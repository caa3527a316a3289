/*
 * Returned by roundedCornerRadius; adds roundedCornerRange, one flag per corner clockwise from
 * top-left, which returns to ImageController.
 */
package com.youzan.yzimg.interfaces;

public interface RoundImageController extends ImageController {

  @Override
  RoundImageController roundedCornerRadius(int radius);

  ImageController roundedCornerRange(boolean topLeft, boolean topRight, boolean bottomRight,
    boolean bottomLeft);
}
