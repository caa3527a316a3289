package com.youzan.mobile.account.api;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that names the business of a risk-control check (the passport's bizType); the
 * codes are the server's.
 */
@IntDef
@Retention(RetentionPolicy.SOURCE)
public @interface AccountBizType {
}
