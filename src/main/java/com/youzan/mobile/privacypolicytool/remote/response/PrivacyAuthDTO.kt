/*
 * Carries a user's privacy agreement state, timestamps, user id and need-to-sign flag, each
 * nullable. Gson fills them from the SerializedName keys, and they are passed through Parcels. The
 * parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.youzan.mobile.privacypolicytool.remote.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class PrivacyAuthDTO() : Parcelable {
    @SerializedName(value = "signPrivacyAgreementState")
    var signPrivacyAgreementState: Int? = null

    @SerializedName(value = "updatedTime")
    var updatedTime: Long? = null

    @SerializedName(value = "isNeedSignPrivacyAgreement")
    var isNeedSignPrivacyAgreement: Boolean? = null

    @SerializedName(value = "createdTime")
    var createdTime: Long? = null

    @SerializedName(value = "userId")
    var userId: Long? = null

    /**
     * readValue restores the boxed values written by writeValue, so a null field round-trips as
     * null. The as? casts yield null instead of throwing if a value of another type is found.
     */
    constructor(parcel: Parcel) : this() {
        signPrivacyAgreementState = parcel.readValue(Int::class.java.classLoader)
                as? Int
        updatedTime = parcel.readValue(Long::class.java.classLoader)
                as? Long
        isNeedSignPrivacyAgreement = parcel.readValue(Boolean::class.java.classLoader)
                as? Boolean
        createdTime = parcel.readValue(Long::class.java.classLoader)
                as? Long
        userId = parcel.readValue(Long::class.java.classLoader)
                as? Long
    }

    /**
     * writeValue tags each value with its type, which lets nulls be written without a separate
     * presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(signPrivacyAgreementState)
        parcel.writeValue(updatedTime)
        parcel.writeValue(isNeedSignPrivacyAgreement)
        parcel.writeValue(createdTime)
        parcel.writeValue(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrivacyAuthDTO> {
        override fun createFromParcel(parcel: Parcel): PrivacyAuthDTO {
            return PrivacyAuthDTO(parcel)
        }

        override fun newArray(size: Int): Array<PrivacyAuthDTO?> {
            return arrayOfNulls(size)
        }
    }
}
