/*
 * Base for callbacks returning a T. parameterType reads T from the subclass's generic superclass
 * for Gson, returning null when that superclass is not parameterized.
 */
package com.youzan.mobile.zanim

import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class MessageCallback<T> {

    abstract fun call(t: T)
    abstract fun error(t: Throwable)

    internal fun parameterType(): TypeToken<T>? {
        val superclass = javaClass.genericSuperclass
        if (superclass !is ParameterizedType) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return TypeToken.get(superclass.actualTypeArguments[0] as Type) as TypeToken<T>
    }
}
