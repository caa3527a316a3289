/*
 * Receives the tapped View and the tap's x and y coordinates.
 */
package com.youzan.yzimg.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);

}
