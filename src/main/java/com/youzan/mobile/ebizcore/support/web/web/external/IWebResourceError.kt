/*
 * Describes a failed web resource load as an optional description and an integer code.
 */
package com.youzan.mobile.ebizcore.support.web.web.external

interface IWebResourceError {

    val description: CharSequence?

    val errorCode: Int

}
