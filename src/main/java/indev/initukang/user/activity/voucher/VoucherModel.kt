/*
 * Holds one voucher's details, including an optional category, and lets Android pass it between
 * components inside a Parcel. writeToParcel writes the ten fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package indev.initukang.user.activity.voucher

import android.os.Parcel
import android.os.Parcelable

data class VoucherModel(
        var id: Int,
        var name: String,
        var value: Double,
        var type: String,
        var total: Int,
        var image: String,
        var description: String,
        var expired_at: String,
        var created_at: String,
        var category: CategoryModel?
) : Parcelable {
        /**
         * Each read must line up with the matching write in writeToParcel. A null string read here
         * fails the !! check and throws.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(CategoryModel::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeDouble(value)
                parcel.writeString(type)
                parcel.writeInt(total)
                parcel.writeString(image)
                parcel.writeString(description)
                parcel.writeString(expired_at)
                parcel.writeString(created_at)
                // category may be null: writeParcelable records a null marker, and readParcelable
                // then gives back null.
                parcel.writeParcelable(category, flags)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up a Parcelable's creator by the name CREATOR.
         */
        companion object CREATOR : Parcelable.Creator<VoucherModel> {
                override fun createFromParcel(parcel: Parcel): VoucherModel {
                        return VoucherModel(parcel)
                }

                override fun newArray(size: Int): Array<VoucherModel?> {
                        return arrayOfNulls(size)
                }
        }
}
