// Stand-in for Google Drive's scope constants; SCOPE_APPFOLDER is the app-data scope that sign-in
// asks for.
package com.google.android.gms.drive;

public final class Drive {
    public static final String SCOPE_APPFOLDER = "drive.appdata";

    private Drive() {}
}
