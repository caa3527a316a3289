/*
 * Declares a class with no body, members or behaviour.
 */
package com.youzan.mobile.support.impl.web.utils

class ZanWebImageUtils
