// Stand-in for Google Drive's scope constants; e is the app-data scope that sign-in asks for.
package com.google.android.gms.drive;

public final class c_2 {
    public static final String e = "drive.appdata";

    private c_2() {}
}
