/*
 * Wraps one int value so it can travel inside an Android Parcel. writeToParcel writes the single
 * int, and the Parcel constructor reads it back when Android rebuilds the object through CREATOR,
 * so both sides must stay limited to that one int.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Count implements Parcelable {
    public int value;

    public Count(Parcel parcel) {
        value = parcel.readInt();
    }

    public Count(int value) {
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

    public static final Creator<Count> CREATOR = new Creator<Count>() {
        @Override
        public Count createFromParcel(Parcel parcel) {
            return new Count(parcel);
        }

        @Override
        public Count[] newArray(int i) {
            return new Count[i];
        }
    };
}
