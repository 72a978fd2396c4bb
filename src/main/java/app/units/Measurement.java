/*
 * Holds a labelled double amount that can be written to and rebuilt from an Android Parcel;
 * CREATOR turns parcel data back into Measurement objects through the Parcel constructor.
 */
package app.units;

import android.os.Parcel;
import android.os.Parcelable;

public class Measurement implements Parcelable {
    public String label;
    public double amount;

    /**
     * Must read the label and then the amount, the order in which writeToParcel writes them; a
     * mismatch on either side would misread the parcel.
     */
    public Measurement(Parcel parcel) {
        label = parcel.readString();
        amount = parcel.readDouble();
    }

    public Measurement(String label, double amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(label);
        parcel.writeDouble(amount);
    }

    /**
     * newArray returns a real Measurement[] so arrays rebuilt from a parcel have the element type
     * callers expect.
     */
    public static final Parcelable.Creator<Measurement> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Measurement(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Measurement[size];
        }
    };
}
