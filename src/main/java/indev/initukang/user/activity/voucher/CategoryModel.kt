/*
 * Holds a category's name and image as a Parcelable. writeToParcel writes name then image, and the
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package indev.initukang.user.activity.voucher

import android.os.Parcel
import android.os.Parcelable

data class CategoryModel(var name: String, var image: String) : Parcelable {
    /**
     * A null string read from the parcel throws here through !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
