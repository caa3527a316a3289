/*
 * Holds the bundle key under which a PickerConfig is stored in fragment arguments.
 */
package com.youzan.wantui.timepicker.wheelview.widget

const val PICKER_BUNDLE_CPONFIG_KEY = "pic_config"
