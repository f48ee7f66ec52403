// Stand-in for Google Play services' Status: a status code, 0 for success.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a status code, unlike Play services' Status, which also carries a message and a
 * resolution.
 */
public final class Status implements Parcelable {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);
    /** Sign-in required: there is no signed-in account. */
    public static final Status SIGN_IN_REQUIRED = new Status(4);

    private final int code;

    public Status(int code) { this.code = code; }

    public int getStatusCode() { return code; }

    public boolean isSuccess() { return code <= 0; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) { out.writeInt(code); }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel in) { return new Status(in.readInt()); }
        public Status[] newArray(int size) { return new Status[size]; }
    };
}
