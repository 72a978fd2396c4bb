/*
 * Pairs an int code with a text string and flattens both into an Android Parcel through
 * writeToParcel and the Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {
    public int code;
    public String text;

    /**
     * Reads in the same order writeToParcel writes, code then text; changing the order on only one
     * side would misread the parcel.
     */
    public Tag(Parcel parcel) {
        code = parcel.readInt();
        text = parcel.readString();
    }

    public Tag(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
        parcel.writeString(text);
    }

    /**
     * Android calls this creator to rebuild single Tag objects and Tag arrays from parcel data.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Tag[size];
        }
    };
}
