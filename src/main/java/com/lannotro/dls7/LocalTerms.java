/*
 * Keeps the highest terms version a player has accepted as Sys.TSV in a profile JSON object. apply
 * merges a client update into the profile only when it raises that version. decorate copies a
 * positive stored version into a response's Sys object, and each method creates Sys when it is
 * absent.
 */
package com.lannotro.dls7;

import org.json.JSONObject;

final class LocalTerms {

    static boolean apply(JSONObject profile, JSONObject update) throws Exception {
        JSONObject modifications = update.optJSONObject("Modifications");
        JSONObject sysUpdate = modifications == null ? null : modifications.optJSONObject("Sys");
        if (sysUpdate == null || !sysUpdate.has("TSV")) {
            return false;
        }

        // The accepted terms version must be a whole number in the range 0..255
        Object rawValue = sysUpdate.get("TSV");
        if (!(rawValue instanceof Number)) {
            throw new IllegalArgumentException("Invalid accepted terms version");
        }
        double version = ((Number) rawValue).doubleValue();
        // A value of 5.0 passes as 5; 2.5, -1 and 256 throw here, and a string such as "5" already
        // threw above.
        if (version < 0 || version > 255 || version != Math.rint(version)) {
            throw new IllegalArgumentException("Invalid accepted terms version");
        }
        int acceptedVersion = (int) version;

        JSONObject sysProfile = profile.optJSONObject("Sys");
        int currentVersion = sysProfile == null ? 0 : sysProfile.optInt("TSV", 0);
        // The version only goes up: with 3 stored, an update of 5 is written and true is returned,
        // while 3 or 2 return false; 0 on a profile without Sys is never written.
        if (acceptedVersion <= currentVersion) {
            return false;
        }

        if (sysProfile == null) {
            sysProfile = new JSONObject();
            profile.put("Sys", sysProfile);
        }
        sysProfile.put("TSV", acceptedVersion);
        return true;
    }

    static void decorate(JSONObject profile, JSONObject response) throws Exception {
        JSONObject sysProfile = profile.optJSONObject("Sys");
        if (sysProfile == null || sysProfile.optInt("TSV", 0) <= 0) {
            return;
        }

        JSONObject responseSys = response.optJSONObject("Sys");
        if (responseSys == null) {
            responseSys = new JSONObject();
            response.put("Sys", responseSys);
        }
        responseSys.put("TSV", sysProfile.getInt("TSV"));
    }
}
