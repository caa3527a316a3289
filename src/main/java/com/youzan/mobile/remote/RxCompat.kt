/*
 * Extension functions that convert Observable, Single and Completable between RxJava 1 and RxJava
 * 2 through the interop library.
 */
package com.youzan.mobile.remote

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.BackpressureStrategy

import rx.Completable
import rx.Observable
import rx.Single

/**
 * RxJava 1 Observable supports backpressure and RxJava 2 Observable does not, so BUFFER queues
 * items without bound when the consumer is slower.
 */
fun <T> io.reactivex.Observable<T>.toRx1(): Observable<T> = RxJavaInterop.toV1Observable(
        this, BackpressureStrategy.BUFFER)

/**
 * T : Any is required because RxJava 2 rejects null items.
 */
fun <T : Any> rx.Observable<T>.toRx2(): io.reactivex.Observable<T> =
        RxJavaInterop.toV2Observable(this)

fun <T> io.reactivex.Single<T>.toRx1(): Single<T> = RxJavaInterop.toV1Single(
        this)

fun <T : Any> rx.Single<T>.toRx2(): io.reactivex.Single<T> =
        RxJavaInterop.toV2Single(this)

fun io.reactivex.Completable.toRx1(): Completable =
        RxJavaInterop.toV1Completable(this)

fun rx.Completable.toRx2(): io.reactivex.Completable =
        RxJavaInterop.toV2Completable(this)
