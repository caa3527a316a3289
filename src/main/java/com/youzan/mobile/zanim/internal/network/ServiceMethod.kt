/*
 * Turns a reflected service interface method and its call arguments into a Request. The method
 * annotations supply the request type, the parameter annotations mark which arguments are the
 * channel and the body, and RemoteProtocol supplies the IM version. Separately, getReturnTypeToken
 * checks that the method returns an Observable and gives the TypeToken of its type argument.
 */
package com.youzan.mobile.zanim.internal.network

import com.google.gson.reflect.TypeToken
import com.youzan.mobile.zanim.Request
import com.youzan.mobile.zanim.internal.RemoteProtocol
import io.reactivex.Observable
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

internal class ServiceMethod(private val method: Method) {
    private val imVersion: Int = RemoteProtocol.IM_VERSION

    private data class RequestParameters(val requestChannel: String,
                                         val body: String)


    /**
     * Returns 0 for any annotation other than RequestType; generateRequest treats 0 as missing.
     */
    private fun extractReqType(annotation: Annotation): Int {
        return if (annotation is RequestType) {
            annotation.reqType
        } else {
            0
        }
    }

    private fun extractParameters(annotations: Array<Array<Annotation>>,
                                  args: Array<Any?>?): RequestParameters {
        var requestChannel: String? = null
        var body: String? = null

        // With null args nothing is matched, and the channel check below throws.
        args?.let { paramContainer ->
            annotations.forEachIndexed { index, parameterPack ->
                parameterPack.forEach { parameter ->
                    when (parameter) {
                        is RequestChannel -> {
                            // Annotated arguments must be non-null Strings or the cast throws; if
                            // an annotation repeats, the last argument wins.
                            requestChannel = paramContainer[index] as String
                        }

                        is RequestBody -> {
                            body = paramContainer[index] as String
                        }
                    }
                }
            }

        }

        // The channel is checked before the body, so a method missing both reports the channel
        // error.
        requestChannel ?: throw IllegalArgumentException("@Channel annotation cannot be omitted")

        body ?: throw IllegalArgumentException("@Body annotation cannot be omitted")

        return RequestParameters(requestChannel!!, body!!)
    }

    fun generateRequest(args: Array<Any?>?, requestId: String): Request {
        var reqType: Int = 0
        // Each annotation overwrites reqType, so the value comes from the last element of
        // method.annotations.
        method.annotations.forEach { annotation ->
            reqType = extractReqType(annotation)
        }
        val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        // Runs before the reqType check, so a missing channel or body is reported ahead of a
        // missing RequestType.
        val requestParameters = extractParameters(parameterAnnotations, args)
        if (reqType == 0) {
            throw IllegalArgumentException("@RequestType value cannot be omit")
        } else {
            // For example, reqType 3, channel "c", body "{}" and requestId "r1" give
            // Request(imVersion, 3, "r1", "c", "{}").
            return Request(imVersion,
                           reqType,
                           requestId,
                           requestParameters.requestChannel,
                           requestParameters.body)
        }
    }

    fun getReturnTypeToken(): TypeToken<*> {
        val returnType = method.genericReturnType
        val rawType = RawTypes.getRawType(returnType)
        if (rawType != Observable::class.java) {
            throw IllegalArgumentException("return type must be io.reactivex.Observable")
        }

        // A raw Observable is not a ParameterizedType and fails this cast with ClassCastException.
        val typeArgument = (returnType as ParameterizedType).actualTypeArguments[0]
        return if (typeArgument !is WildcardType) {
            TypeToken.get(typeArgument)
        } else {
            // A wildcard such as ? extends Foo resolves to its upper bound Foo, while a plain
            // Observable<List<String>> yields TypeToken<List<String>>.
            TypeToken.get(typeArgument.upperBounds[0])
        }
    }

}
