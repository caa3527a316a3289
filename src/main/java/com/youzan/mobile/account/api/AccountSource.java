package com.youzan.mobile.account.api;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that tells the server where an account action comes from (sent as "source" /
 * "fromSource"); the codes are the server's.
 */
@IntDef
@Retention(RetentionPolicy.SOURCE)
public @interface AccountSource {
}
