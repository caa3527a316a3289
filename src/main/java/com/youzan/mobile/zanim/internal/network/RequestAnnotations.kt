package com.youzan.mobile.zanim.internal.network

/**
 * The reqType of a socket API method (see ServiceMethod).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class RequestType(val reqType: Int)

/**
 * Marks the parameter sent as the request's requestChannel.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RequestChannel

/**
 * Marks the parameter sent as the request's body.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RequestBody
