package cln.bestclean.optimize.virus.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A file report: response_code -1 error, 0 unknown (upload needed), 1 complete, 3 partial;
 * positives is the number of engines that flagged the file, scans maps engine name to verdict.
 */
public class VirusResponse implements Parcelable {

    private int response_code;
    private int positives;
    private HashMap<String, Scans> scans;

    public VirusResponse() {
    }

    protected VirusResponse(Parcel in) {
        response_code = in.readInt();
        positives = in.readInt();
        int size = in.readInt();
        if (size >= 0) {
            scans = new HashMap<>();
            for (int i = 0; i < size; i++) {
                scans.put(in.readString(), in.readParcelable(Scans.class.getClassLoader()));
            }
        }
    }

    public int getResponse_code() {
        return response_code;
    }

    public int getPositives() {
        return positives;
    }

    public HashMap<String, Scans> getScans() {
        return scans;
    }

    @Override
    public String toString() {
        return "VirusResponse{response_code=" + response_code + ", positives=" + positives + ", scans="
                + (scans == null ? "null" : scans.keySet()) + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(response_code);
        dest.writeInt(positives);
        dest.writeInt(scans == null ? -1 : scans.size());
        if (scans != null) {
            for (java.util.Map.Entry<String, Scans> e : scans.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeParcelable(e.getValue(), flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VirusResponse> CREATOR = new Creator<VirusResponse>() {
        @Override
        public VirusResponse createFromParcel(Parcel in) {
            return new VirusResponse(in);
        }

        @Override
        public VirusResponse[] newArray(int size) {
            return new VirusResponse[size];
        }
    };
}
