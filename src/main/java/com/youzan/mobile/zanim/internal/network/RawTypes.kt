package com.youzan.mobile.zanim.internal.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object RawTypes {

    /**
     * The class of a plain or parameterized type, e.g. Observable for Observable<Any>.
     */
    fun getRawType(type: Type): Class<*> {
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> throw IllegalArgumentException("unsupported type: $type")
        }
    }
}
