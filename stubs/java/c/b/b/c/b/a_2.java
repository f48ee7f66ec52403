// Stand-in for Google Play services' helper that turns a failed status into an exception.
package c.b.b.c.b;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class a_2 {
    private a_2() {}

    public static ApiException y(Status status) { return new ApiException(status); }
}
