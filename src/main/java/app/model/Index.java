/*
 * Wraps one int value for passing through an Android Parcel. CREATOR calls the Parcel constructor,
 * which reads back exactly the single int that writeToParcel wrote, so the two must change
 * together.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Index implements Parcelable {
    public int value;

    public Index(Parcel parcel) {
        value = parcel.readInt();
    }

    public Index(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(value);
    }

    public static final Creator<Index> CREATOR = new Creator<Index>() {
        @Override
        public Index createFromParcel(Parcel parcel) {
            return new Index(parcel);
        }

        @Override
        public Index[] newArray(int i) {
            return new Index[i];
        }
    };
}
