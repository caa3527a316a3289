/*
 * Request envelope of version, type, id, optional channel and body. SerializedName fixes its JSON
 * keys for Gson, and Parcelable lets it travel in Bundles between processes.
 */
package com.youzan.mobile.zanim

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal data class Request(
        @SerializedName("version")
        val version: Int,
        @SerializedName("reqType")
        val reqType: Int,
        @SerializedName("reqId")
        val reqId: String,
        @SerializedName("requestChannel")
        val requestChannel: String? = null,
        @SerializedName("body")
        val body: String? = null) : Parcelable {

    /**
     * The fields must be read in exactly the order writeToParcel writes them: two ints, then
     * reqId, requestChannel and body.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * requestChannel is left out of this text.
     */
    override fun toString(): String {
        return "version: $version, reqType: $reqType, reqId: $reqId, body: $body"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(version)
        parcel.writeInt(reqType)
        parcel.writeString(reqId)
        parcel.writeString(requestChannel)
        parcel.writeString(body)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Request> {
        override fun createFromParcel(parcel: Parcel): Request {
            return Request(parcel)
        }

        override fun newArray(size: Int): Array<Request?> {
            return arrayOfNulls(size)
        }
    }
}
