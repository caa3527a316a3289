/*
 * Receives a Bitmap and returns nothing; any result must be a side effect.
 */
package com.youzan.yzimg.interfaces;

import android.graphics.Bitmap;

public interface ImageProcessor {

  void processNotOnUI(Bitmap bitmap);
}
