package cln.bestclean.optimize.virus.antivirus.entity;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app in a scan: its ApplicationInfo, the APK's md5, the row's scan state and the report once
 * it arrives. Parcelable, as it travels to MD5ResultActivity in the "entity" extra.
 */
public class MD5Entity implements Parcelable {

    private ApplicationInfo applicationInfo;
    private String md5;
    private volatile ScanState scanState = ScanState.SCAN_READY;
    private VirusResponse response;

    public MD5Entity() {
    }

    protected MD5Entity(Parcel in) {
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        md5 = in.readString();
        scanState = ScanState.valueOf(in.readString());
        response = in.readParcelable(VirusResponse.class.getClassLoader());
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public ScanState getScanState() {
        return scanState;
    }

    public void setScanState(ScanState scanState) {
        this.scanState = scanState;
    }

    public VirusResponse getResponse() {
        return response;
    }

    public void setResponse(VirusResponse response) {
        this.response = response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(applicationInfo, flags);
        dest.writeString(md5);
        dest.writeString(scanState.name());
        dest.writeParcelable(response, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MD5Entity> CREATOR = new Creator<MD5Entity>() {
        @Override
        public MD5Entity createFromParcel(Parcel in) {
            return new MD5Entity(in);
        }

        @Override
        public MD5Entity[] newArray(int size) {
            return new MD5Entity[size];
        }
    };
}
