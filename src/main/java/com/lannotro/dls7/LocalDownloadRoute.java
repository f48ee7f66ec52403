package com.lannotro.dls7;

import android.util.Log;

import java.net.URI;

public final class LocalDownloadRoute {
    private LocalDownloadRoute() {}

    public static String route(String url) {
        if (url == null) return null;
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // Scheme and host match case-insensitively, the path must match exactly, and query
            // strings are ignored.
            if (("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "api.publisher.example".equalsIgnoreCase(uri.getHost())
                && "/DLSFrontlineStage/lambdastart_8130".equals(uri.getPath())) {
                Log.i("DLS21LocalSave", "Local API route: " + url);
                return "http://127.0.0.1:1743/";
            }
        } catch (Exception ignored) {}
        return url;
    }
}
