package cln.bestclean.optimize.virus.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One engine's verdict in a report; "safe" means the engine found nothing.
 */
public class Scans implements Parcelable {

    private String result;

    public Scans() {
    }

    protected Scans(Parcel in) {
        result = in.readString();
    }

    public String getResult() {
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scans> CREATOR = new Creator<Scans>() {
        @Override
        public Scans createFromParcel(Parcel in) {
            return new Scans(in);
        }

        @Override
        public Scans[] newArray(int size) {
            return new Scans[size];
        }
    };
}
