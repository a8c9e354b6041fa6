/*
 * Holds four string variants of one icon, named lg, md, sm and xs, so it can be sent between
 * Android components as a Parcelable. The constructor reads the strings in the same order that
 * writeToParcel writes them.
 */
package indev.initukang.user.activity.servicekategori;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelIcon implements Parcelable {

    private String lg,md,sm,xs;

    /**
     * Reads lg, md, sm and xs in the exact order writeToParcel writes them. Reordering either side
     * would silently swap the fields.
     */
    protected ModelIcon(Parcel in) {
        lg = in.readString();
        md = in.readString();
        sm = in.readString();
        xs = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and to size arrays of them.
     */
    public static final Creator<ModelIcon> CREATOR = new Creator<ModelIcon>() {
        @Override
        public ModelIcon createFromParcel(Parcel in) {
            return new ModelIcon(in);
        }

        @Override
        public ModelIcon[] newArray(int size) {
            return new ModelIcon[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(lg);
        dest.writeString(md);
        dest.writeString(sm);
        dest.writeString(xs);
    }

    public String getLg() {
        return lg;
    }

    public void setLg(String lg) {
        this.lg = lg;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getXs() {
        return xs;
    }

    public void setXs(String xs) {
        this.xs = xs;
    }
}
