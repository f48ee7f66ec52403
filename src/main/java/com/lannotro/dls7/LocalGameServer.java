/*
 * Runs an on-device HTTP server on loopback port 1743 that answers JSON game requests from a
 * profile kept in the app's private files. The constructor loads the JSON assets, loads or seeds
 * the profile, runs each helper's migration or initialisation step on it, saves it, and only then
 * binds the socket. start() accepts connections, and each connection goes to serve on its own
 * thread: serve parses the HTTP request, unpacks a compressed packet if present, writes an audit
 * snapshot for state-changing types, and hands off to apply. apply is synchronized and works on a
 * clone of the profile, which it discards on any exception. It recognises replayed requests by
 * SHA-256 keys stored in per-operation transaction maps, and builds each reply from a copy of the
 * bootstrap template plus the profile and the stored outcome.
 */
package com.lannotro.dls7;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the whole profile in memory, and request threads share it; apply and event
 * are the only synchronized methods, so every change to state has to go through apply.
 */
final class LocalGameServer {
    private static final String TAG = "DLS21LocalSave";
    /**
     * Shared cap of 8 MiB, applied to the raw request body, the inflated payload of a compressed
     * packet and the diagnostic bootstrap override.
     */
    static final int LIMIT = 8 * 1024 * 1024;
    static final int[] SLOTS = {0, 1, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26};

    private final Context context;
    /**
     * Profile file behind an AtomicFile: persist writes a new copy and swaps it in, so a failed
     * write leaves the earlier save readable.
     */
    private final AtomicFile save;
    private final ServerSocket listener;
    /**
     * Template read once at construction; apply serialises and re-parses it for every reply, so
     * per-request changes to a reply never leak back into it.
     */
    private final JSONObject bootstrap;
    private final LocalMarket market;
    private final LocalSeasons seasons;
    private final LocalAllstar allstar;
    private final LocalOnboarding onboarding;
    private final LocalObjectives objectives;
    private final LocalStadium stadium;
    private final LocalPhysios physios;
    private final LocalCoaches coaches;
    /**
     * Policy asset passed to LocalEconomy at startup and again for every match reward.
     */
    private final JSONObject economyPolicy;
    /**
     * Current profile; apply replaces it with a modified clone and restores the old reference if
     * anything throws, so readers outside apply should not keep a reference across calls.
     */
    private JSONObject state;

    /**
     * Order matters here: every asset is parsed before the profile is touched, migrations run
     * before the second persist, and the socket is bound last, so no request can arrive before the
     * profile is ready. A bind failure still throws after the profile has been saved.
     */
    LocalGameServer(Context context) throws Exception {
        this.context = context;
        bootstrap = readAsset("dls21-local-bootstrap.json");
        economyPolicy = readAsset("dls21-local-economy.json");
        JSONObject marketConfig = readAsset("dls21-local-market.json");
        seasons = new LocalSeasons(marketConfig);
        allstar = new LocalAllstar(marketConfig);
        onboarding = new LocalOnboarding(readAsset("dls21-local-onboarding.json"), marketConfig);
        market = new LocalMarket(marketConfig);
        coaches = new LocalCoaches(readAsset("dls21-local-coaches.json"), marketConfig);
        physios = new LocalPhysios(bootstrap.getJSONObject("Config").getJSONObject("Common"));
        stadium = new LocalStadium(readAsset("dls21-local-stadium.json"));
        objectives = new LocalObjectives(readAsset("dls21-local-objectives.json"));
        save = new AtomicFile(new File(context.getFilesDir(), "dls21-local-profile.json"));
        // An existing save is read whole and parsed; a JSON error here makes construction fail
        // rather than fall back to the seed.
        if (save.getBaseFile().exists()) {
            state = new JSONObject(new String(save.readFully(), StandardCharsets.UTF_8));
        } else {
            // The seed is written at once, so a save file exists even if a later initialisation
            // step throws.
            state = readAsset("dls21-local-profile-seed.json");
            persist();
        }
        // bootstrap is the template cloned into every reply, so this flag appears in all of them.
        object(object(object(bootstrap, "Config"), "Common"), "Multiplayer")
                .put("LocalAvailability", 1);
        // Each step mutates state in place; none of them is persisted separately, and the persist
        // below stores their combined result.
        LocalLeague.migrate(state);
        LocalEconomy.initialize(state, economyPolicy);
        seasons.migrate(state);
        stadium.migrateCurrency(state);
        coaches.initialize(state);
        LocalPhysios.initialize(state);
        LocalMatchRecords.initialize(state);
        LocalSeasonPass.initialize(state, bootstrap);
        // While onboarding is pending, only candidate preparation runs; objectives, market offers
        // and the all-star sync wait until it is over, matching the same branch at the end of
        // apply.
        if (LocalOnboarding.pending(state))
            onboarding.prepareCandidates(state);
        else {
            objectives.initialize(state);
            market.offers(state);
            allstar.sync(state);
        }
        persist();

        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(
                InetAddress.getByName("127.0.0.1"), 1743));
    }

    void start() {
        // The accept loop runs until the listener is closed; an IOException from accept is logged
        // and the loop tries again.
        Thread worker = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    // One thread per connection; concurrent requests still run apply one at a time
                    // because it is synchronized.
                    Thread request = new Thread(
                            () -> serve(socket), "DLS21LocalRequest");
                    // Daemon threads do not keep the process alive once the app's other threads
                    // end.
                    request.setDaemon(true);
                    request.start();
                } catch (IOException e) {
                    Log.e(TAG, "Loopback listener failed", e);
                }
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
        Log.i(TAG, "Local save ready on device; DB " + bootstrap.optInt("DBv"));
    }

    private JSONObject readAsset(String name) throws Exception {
        // The private override is honoured only when all three conditions hold: this exact package
        // name, a debuggable build, and a request for the bootstrap asset. Every other case reads
        // the packaged asset.
        if ("com.lannotro.dl21".equals(context.getPackageName())
                && (context.getApplicationInfo().flags
                        & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && "dls21-local-bootstrap.json".equals(name)) {
            File override = new File(context.getFilesDir(),
                    "dls21-debug-bootstrap.json");
            if (override.exists()) {
                try (InputStream input = new FileInputStream(override)) {
                    Log.i(TAG, "Diagnostic private bootstrap override active");
                    return new JSONObject(new String(
                            readBounded(input, LIMIT),
                            StandardCharsets.UTF_8));
                }
            }
        }
        return DroicerAssets.readJson(context, name);
    }

    /**
     * Reads in 8192-byte chunks and throws as soon as the running total would pass the limit, so a
     * payload of exactly limit bytes is accepted. Example: limit 10 with chunks of 8 and then 3
     * gives 11 > 10, which throws before the second chunk is stored.
     */
    private static byte[] readBounded(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            if (bytes.size() + count > limit) throw new IOException("Payload too large");
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads one line byte by byte so the body that follows stays unread in the stream. Carriage
     * returns are dropped wherever they occur, and a line longer than 8192 bytes throws.
     */
    private static String line(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int value;
        while ((value = input.read()) != -1 && value != '\n') {
            if (value != '\r') bytes.write(value);
            if (bytes.size() > 8192) throw new IOException("HTTP line too long");
        }
        // Null means end of stream before any byte; a final line with no newline is still
        // returned.
        if (value == -1 && bytes.size() == 0) return null;
        return bytes.toString("US-ASCII");
    }

    private void serve(Socket socket) {
        try (Socket open = socket) {
            // A client that stalls for 15 seconds on any read gets a SocketTimeoutException, which
            // the outer catch logs before the connection is closed.
            open.setSoTimeout(15000);
            InputStream in = open.getInputStream();
            String request = line(in);
            if (request == null) return;
            String[] parts = request.split(" ");
            if (parts.length < 2) throw new IOException("Invalid HTTP request");
            // Header size counts characters without line endings, the request line included, and
            // is capped at 64 KiB in total.
            int headerBytes = request.length();
            int contentLength = 0;
            String headerLine;
            while ((headerLine = line(in)) != null && !headerLine.isEmpty()) {
                headerBytes += headerLine.length();
                if (headerBytes > 64 * 1024)
                    throw new IOException("Headers too large");
                // The header name is matched case-insensitively, and a later Content-Length header
                // overrides an earlier one. A non-numeric value throws NumberFormatException, so
                // the connection closes without any reply.
                int colon = headerLine.indexOf(':');
                if (colon > 0
                        && headerLine.substring(0, colon)
                                .equalsIgnoreCase("Content-Length"))
                    contentLength = Integer.parseInt(
                            headerLine.substring(colon + 1).trim());
            }
            // The health check is answered before any body checks, so it needs no Content-Length.
            if ("GET".equals(parts[0]) && "/health".equals(parts[1])) {
                reply(open, 200, new JSONObject()
                        .put("service", "DLS21-on-device-local-save")
                        .put("db_version", bootstrap.optInt("DBv")));
                return;
            }
            // Only POST to the bare root path, or to the root with a query string, reaches the
            // game logic.
            if (!"POST".equals(parts[0])
                    || (!"/".equals(parts[1]) && !parts[1].startsWith("/?"))) {
                reply(open, 404, new JSONObject()
                        .put("error", "Unknown local route"));
                return;
            }
            // Only a body of known length from 1 to LIMIT bytes is accepted; a missing or zero
            // length closes the connection without a reply.
            if (contentLength <= 0 || contentLength > LIMIT)
                throw new IOException("Invalid request length");
            byte[] body = new byte[contentLength];
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the array is full or the stream ends early.
            for (int read = 0; read < body.length; ) {
                int count = in.read(body, read, body.length - read);
                if (count < 0) throw new EOFException();
                read += count;
            }
            JSONObject packet = new JSONObject(new String(body, StandardCharsets.UTF_8));
            // Compressed packets carry the real request deflated and Base64-encoded.
            if (packet.optString("type").equals("b&z")) {
                // The inner payload is Base64-decoded and then inflated as zlib data, bounded by
                // LIMIT. The parsed result replaces the outer packet wholesale, so type and values
                // come from the inner request.
                String encoded = packet.getJSONObject("values").getString("b&z");
                byte[] compressed = Base64.decode(encoded, Base64.DEFAULT);
                try (InputStream inflated = new InflaterInputStream(
                        new ByteArrayInputStream(compressed))) {
                    packet = new JSONObject(new String(readBounded(
                            inflated, LIMIT), StandardCharsets.UTF_8));
                }
            }
            String type = packet.getString("type");
            JSONObject values = packet.getJSONObject("values");
            // State-changing types leave a snapshot of selected request fields before apply runs,
            // so a snapshot exists even for requests that apply rejects or treats as replays.
            if (LocalSeasonPass.supports(type)
                    || type.equals("CAREERNEXTSEASON")
                    || type.equals("CAREERENDMATCH")
                    || type.equals("BUYPLAYER") || type.equals("SELLPLAYER")
                    || type.equals("RESTOREENERGY") || type.equals("FLUSHMODS")
                    || type.equals("STADIUMEDIT") || type.equals("USEAGENTSCOUT")
                    || type.equals("DISCARDSCOUT")
                    || type.equals("PERMANENTBOOST")
                    || type.equals("FORMBOOST") || type.equals("USEPHYSIO")) {
                JSONObject audit = new JSONObject();
                for (String key : new String[] {
                        "HID", "AID", "HSc", "ASc", "HPe", "APe", "Fft",
                        "PlayerIDs", "Apps", "Goals", "Assists", "Energy",
                        "ProfileState", "ProfileStateAfter", "Modifications",
                        "SyncedMod", "type", "Lev", "SwI", "Age", "Cr", "Gm",
                        "NP", "NGa", "Time", "SBo", "Rat", "Bst", "Hea", "PrU",
                        "SID", "SPP"}) {
                    if (values.has(key)) audit.put(key, values.get(key));
                }
                // Ids and prices are added for every audited type except match results; Cr and
                // PlayerIDs appear in both lists, and the second put stores the same value again.
                if (!type.equals("CAREERENDMATCH")) {
                    for (String key : new String[] {"PID", "TID", "PlayerID", "TeamID", "Cost", "Price", "Cr", "Currency", "PlayerIDs"}) {
                        if (values.has(key)) audit.put(key, values.get(key));
                    }
                }
                // Stadium edits add the same identity fields that apply hashes for stadium replay
                // detection.
                if (type.equals("STADIUMEDIT")) {
                    JSONObject identity = LocalStadium.identity(values);
                    Iterator<String> identityKeys = identity.keys();
                    while (identityKeys.hasNext()) {
                        String key = identityKeys.next();
                        audit.put(key, identity.get(key));
                    }
                }
                // Match results and everything else go to two separate files, and each write
                // truncates the file, so each keeps only its latest request.
                String auditName = type.equals("CAREERENDMATCH")
                        ? "dls21-local-last-match.json"
                        : "dls21-local-last-purchase.json";
                try (FileOutputStream output = new FileOutputStream(
                        new File(context.getFilesDir(), auditName))) {
                    output.write(new JSONObject().put("type", type)
                            .put("values", audit).toString().getBytes(StandardCharsets.UTF_8));
                    // Syncing forces the snapshot to storage before the operation itself runs.
                    output.getFD().sync();
                }
            }
            // Status mapping: unsupported types give 501, season-pass rejections and the CANTBOOST
            // refusal give 200 with the reason in TASK, and any other failure gives 409 with its
            // message. Each outcome is also appended to the event log.
            try {
                reply(open, 200, apply(type, values));
                event(type, 200, null);
            } catch (UnsupportedOperationException e) {
                reply(open, 501, new JSONObject()
                        .put("TASK", "UNHANDLED_RESPONSE")
                        .put("local_request_type", type));
                event(type, 501, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Local operation failed: " + type, e);
                if (e instanceof LocalSeasonPass.Rejected) {
                    reply(open, 200, new JSONObject().put("TASK", e.getMessage()));
                    event(type, 200, e.getMessage());
                } else if (type.equals("PERMANENTBOOST")
                        && "CANTBOOST".equals(e.getMessage())) {
                    reply(open, 200, new JSONObject().put("TASK", "CANTBOOST"));
                    event(type, 200, "CANTBOOST");
                } else {
                    reply(open, 409, new JSONObject()
                            .put("TASK", "UNHANDLED_RESPONSE")
                            .put("local_error", String.valueOf(e.getMessage())));
                    event(type, 409, e.getMessage());
                }
            }
        } catch (Exception e) {
            // Failures before apply, such as bad HTTP, a bad length or bad JSON, are only logged;
            // the client sees the connection close with no response.
            Log.e(TAG, "Local request failed", e);
        }
    }

    /**
     * Writes a complete HTTP/1.1 response and announces Connection: close, because serve closes
     * the socket once the reply is sent. The status text is OK only for 200.
     */
    private static void reply(Socket socket, int status, JSONObject json)
            throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // A new formatter is built on every call, since SimpleDateFormat instances are not
        // thread-safe and replies are written from several threads.
        SimpleDateFormat date = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        out.write((
                "HTTP/1.1 " + status + " "
                        + (status == 200 ? "OK" : "Local Error")
                        + "\r\nDate: " + date.format(new Date())
                        + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n"
        ).getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * Handles one game request under the instance lock. Unknown types are refused before any copy
     * is made. The profile is copied first, all changes go to the copy, and on any exception the
     * previous object is put back, so a failed request leaves the in-memory profile as it was.
     */
    private synchronized JSONObject apply(String type, JSONObject request)
            throws Exception {
        if (!LocalSeasonPass.supports(type) && !Arrays.asList(
                "NEWUSER", "SIGNIN", "CAREERINIT", "CAREERNEXTSEASON",
                "FLUSHMODS", "CAREERENDMATCH", "BUYPLAYER", "SELLPLAYER",
                "STADIUMEDIT", "USEAGENTSCOUT", "DISCARDSCOUT",
                "PERMANENTBOOST", "FORMBOOST", "USEPHYSIO").contains(type))
            throw new UnsupportedOperationException("Local operation not implemented");
        JSONObject previous = state;
        state = cloneObject(previous);
        try {
            LocalSeasonPass.initialize(state, bootstrap);
            // Each replay key is the SHA-256 of a canonical JSON array or object of the fields
            // that identify the request, ProfileState included, so the same request sent twice
            // yields the same key. The season and physio keys read their fields with get, so a
            // missing field throws and ends in a 409; the others use opt, which tolerates absent
            // fields.
            String matchHash = type.equals("CAREERENDMATCH")
                    ? matchIdentity(request) : null;
            String seasonHash = type.equals("CAREERNEXTSEASON")
                    ? hash(new JSONArray().put(type).put(request.get("ProfileState")))
                    : null;
            boolean recruitment = type.equals("BUYPLAYER")
                    || type.equals("SELLPLAYER");
            String recruitHash = recruitment
                    ? hash(new JSONArray().put(type).put(request.opt("ProfileState"))
                    .put(request.opt("PID")).put(request.opt("TID"))
                    .put(request.opt("type")).put(request.opt("Lev"))
                    .put(request.opt("SwI"))) : null;
            String scoutHash = (type.equals("USEAGENTSCOUT")
                    || type.equals("DISCARDSCOUT"))
                    ? hash(new JSONArray().put(type).put(request.opt("ProfileState"))
                    .put(request.opt("Age")).put(request.opt("Lev"))
                    .put(request.opt("Time"))) : null;
            String stadiumHash = type.equals("STADIUMEDIT")
                    ? hash(LocalStadium.identity(request)) : null;
            String formHash = type.equals("FORMBOOST")
                    ? hash(new JSONArray().put(type).put(request.opt("ProfileState"))
                            .put(request.opt("PID")).put(request.opt("Lev"))
                            .put(request.opt("Cost")).put(request.opt("Cr"))
                            .put(request.opt("Gm")).put(request.opt("Rat"))
                            .put(request.opt("NGa")))
                    : null;
            String physioHash = type.equals("USEPHYSIO")
                    ? hash(new JSONArray().put(type).put(request.get("ProfileState"))
                            .put(request.get("Lev")).put(request.get("Bst"))
                            .put(request.get("Hea")).put(request.get("Cr"))
                            .put(request.get("Gm")))
                    : null;
            String boostHash = type.equals("PERMANENTBOOST")
                    ? hash(new JSONArray().put(type).put(request.opt("ProfileState"))
                            .put(request.opt("type")).put(request.opt("Lev"))
                            .put(request.opt("NP")).put(request.opt("SBo")))
                    : null;
            // A replayed request skips the state changes and answers with the stored outcome.
            boolean duplicate = physioHash != null
                    && object(state, "physio_transactions").has(physioHash)
                    || type.equals("CAREERINIT")
                    && onboarding.repeatedChoice(state, request)
                    || seasonHash != null
                    && object(state, "season_transactions").has(seasonHash)
                    || formHash != null
                    && object(state, "form_transactions").has(formHash)
                    || boostHash != null
                    && object(state, "coaching_transactions").has(boostHash)
                    || scoutHash != null
                    && object(state, "recruitment_transactions").has(scoutHash)
                    || matchHash != null
                    && object(state, "completed_matches").has(matchHash)
                    || recruitHash != null
                    && object(state, "transactions").has(recruitHash)
                    || stadiumHash != null
                    && object(state, "stadium_transactions").has(stadiumHash);
            // Terms are applied even to replays; in that case the profile is saved only if the
            // terms actually changed.
            boolean termsChanged = LocalTerms.apply(state, request);
            if (duplicate) {
                if (termsChanged) persist();
            } else {
                // Fields in the client's Prf modifications pass through LocalEconomy.profilePatch
                // before merging, and Car and AsL are dropped, so this patch never replaces those
                // two subtrees.
                JSONObject modifications = request.optJSONObject("Modifications");
                if (modifications != null
                        && modifications.optJSONObject("Prf") != null) {
                    JSONObject profilePatch = LocalEconomy.profilePatch(
                            modifications.getJSONObject("Prf"));
                    profilePatch.remove("Car");
                    profilePatch.remove("AsL");
                    merge(object(state, "Prf"), profilePatch);
                }
                // The steps below follow a fixed order: restore match records against the
                // pre-request profile, sync the season pass, apply offline events, run the
                // type-specific handler, then refresh onboarding or the league, market and
                // all-star data, and persist last.
                LocalMatchRecords.restoreBeforeEvents(state, previous);
                LocalSeasonPass.sync(state);
                applyOffline(request);
                if (type.equals("CAREERINIT")) initialize(request);
                // The next-season outcome is stored under its key before objectives are rebuilt,
                // so a replay finds it and skips both steps.
                if (seasonHash != null) {
                    object(state, "season_transactions").put(
                            seasonHash, seasons.nextSeason(state));
                    objectives.initialize(state);
                }
                // A match is recorded first, then forms advance, then the season pass sees it
                // under a key derived from the match hash, so a replay cannot count it twice.
                if (type.equals("CAREERENDMATCH")) {
                    finishMatch(request, matchHash);
                    coaches.advanceForms(state);
                    LocalSeasonPass.match(state, request, "career-" + matchHash, false);
                }
                if (LocalSeasonPass.supports(type))
                    LocalSeasonPass.apply(state, type, request, market);
                if (formHash != null)
                    coaches.applyForm(state, request, formHash);
                if (physioHash != null)
                    physios.apply(state, request, physioHash);
                if (boostHash != null)
                    coaches.apply(state, request, boostHash);
                // The scout outcome, from a discard or a recruit, is stored under its key, and the
                // response is later built from that stored value.
                if (scoutHash != null)
                    object(state, "recruitment_transactions").put(scoutHash,
                            type.equals("DISCARDSCOUT")
                                    ? market.discard(state)
                                    : market.recruit(state, request, scoutHash));
                if (recruitHash != null)
                    object(state, "transactions").put(
                            recruitHash, market.trade(state, type, request, recruitHash));
                if (stadiumHash != null)
                    object(state, "stadium_transactions").put(
                            stadiumHash, stadium.apply(state, request, stadiumHash));
                // Same split as in the constructor: while onboarding is pending, only candidates
                // are prepared.
                if (LocalOnboarding.pending(state))
                    onboarding.prepareCandidates(state);
                else {
                    LocalLeague.syncProfileStats(state);
                    market.offers(state);
                    allstar.sync(state);
                }
                persist();
            }
            // The reply starts from a fresh copy of the bootstrap and gets its own copy of Prf, so
            // the caller can change the reply without touching the stored profile.
            JSONObject response = cloneObject(bootstrap);
            response.put("Prf", cloneObject(state.getJSONObject("Prf")));
            object(response, "Sys").put("SLI", true);
            LocalTerms.decorate(state, response);
            if (type.equals("SIGNIN") || type.equals("NEWUSER")) {
                // The time is given in whole seconds since the epoch, and only to sign-in and
                // new-user replies.
                object(response, "Extra").put("Time", System.currentTimeMillis() / 1000L);
            }
            // The Extra data comes from the stored transaction record rather than from this run,
            // so a replay gets the same Extra as the first request. getJSONObject throws if the
            // record is missing, and the catch below then rolls the profile back.
            if (LocalSeasonPass.supports(type)) merge(object(response, "Extra"),
                    object(state, "season_pass_transactions").getJSONObject(
                            LocalSeasonPass.key(type, request)));
            if (formHash != null)
                merge(object(response, "Extra"),
                        object(state, "form_transactions").getJSONObject(formHash));
            if (physioHash != null)
                merge(object(response, "Extra"),
                        object(state, "physio_transactions").getJSONObject(physioHash));
            if (boostHash != null)
                merge(object(response, "Extra"),
                        object(state, "coaching_transactions").getJSONObject(boostHash));
            if (scoutHash != null)
                merge(object(response, "Extra"),
                        object(state, "recruitment_transactions").getJSONObject(scoutHash));
            if (recruitHash != null)
                merge(object(response, "Extra"),
                        object(state, "transactions").getJSONObject(recruitHash));
            if (stadiumHash != null)
                merge(object(response, "Extra"),
                        object(state, "stadium_transactions").getJSONObject(stadiumHash));
            if (seasonHash != null)
                merge(object(response, "Extra"),
                        object(state, "season_transactions").getJSONObject(seasonHash));
            // For match results Extra is replaced wholesale, not merged. Objective outcomes are
            // added only when at least one objective completed or failed.
            if (type.equals("CAREERENDMATCH")) {
                JSONObject completed = object(state, "completed_matches")
                        .getJSONObject(matchHash);
                JSONObject extra = matchExtra(state, request, completed);
                extra.put("CrD", completed.optInt("coin_reward"));
                JSONObject outcome = completed.optJSONObject("objective_outcome");
                if (outcome != null
                        && (outcome.getJSONArray("ObjectivesComplete").length() > 0
                        || outcome.getJSONArray("ObjectivesFailed").length() > 0))
                    merge(extra, outcome);
                response.put("Extra", extra);
            }
            return response;
        } catch (Exception e) {
            state = previous;
            throw e;
        }
    }

    /**
     * During onboarding this hands off to the onboarding flow. Otherwise, the same captain sent
     * again does nothing and a different one throws. A new captain must be listed in the
     * bootstrap's TmP.
     */
    private void initialize(JSONObject request) throws Exception {
        if (state.has("onboarding")) {
            onboarding.initialize(state, request);
            objectives.initialize(state);
            return;
        }
        int playerId = request.getInt("PID");
        int teamId = request.getInt("TID");
        JSONObject existing = state.optJSONObject("career");
        if (existing != null) {
            if (existing.getInt("PID") != playerId || existing.getInt("TID") != teamId)
                throw new IllegalArgumentException("Career already initialized");
            return;
        }
        // The captain pair must match a PID and TID entry in the bootstrap's TmP list; the loop
        // checks every entry and ORs the matches together.
        JSONArray eligible = bootstrap.getJSONObject("Prf").getJSONObject("TrM")
                .getJSONArray("TmP");
        boolean found = false;
        for (int index = 0; index < eligible.length(); ++index) {
            JSONObject team = eligible.getJSONObject(index);
            found |= team.getInt("PID") == playerId
                    && team.getInt("TID") == teamId;
        }
        if (!found) throw new IllegalArgumentException("Unknown captain");
        state.put("career", new JSONObject().put("PID", playerId).put("TID", teamId));
        // Besides recording the career, the profile's DrT.ICp is set and both Onb flags are marked
        // done.
        JSONObject authoritativeProfile = state.getJSONObject("Prf");
        object(authoritativeProfile, "DrT").put("ICp", playerId);
        object(authoritativeProfile, "Onb").put("PkC", true).put("PkM", true);
        // Car is replaced with a fresh league record only when it has no TIn yet, and seasons are
        // migrated again so they see the new career.
        if (!object(authoritativeProfile, "Car").has("TIn"))
            authoritativeProfile.put("Car", LocalLeague.fresh(0, 0, false));
        seasons.migrate(state);
    }

    /**
     * Applies the client's queued offline events from SyncedMod. Each event is keyed by
     * ProfileState, its position and its content, and keys already in processed_offline_events are
     * skipped, so a resent batch is applied once. Any event type outside the allowed set throws
     * UnsupportedOperationException, which makes serve answer 501 after apply has rolled back the
     * whole batch.
     */
    private void applyOffline(JSONObject request) throws Exception {
        JSONArray events = request.optJSONArray("SyncedMod");
        if (events == null) return;
        JSONArray processed = array(state, "processed_offline_events");
        JSONArray history = array(state, "local_match_history");
        for (int index = 0; index < events.length(); ++index) {
            JSONObject event = events.getJSONObject(index);
            String modification = event.optString("SyncedMod");
            boolean recovery = modification.equals("HEALTEAM")
                    || modification.equals("HEALPLAYER");
            boolean cosmetic = Arrays.asList("BUYLOGO", "BUYKIT", "UNLCLOG", "UNLCKIT", "BUYOUTF").contains(modification);
            boolean exhibition = modification.equals("EXHIBMATCH")
                    && event.optInt("Cr") == 0;
            if (!recovery && !cosmetic && !exhibition)
                throw new UnsupportedOperationException("Offline event layout not implemented: " + modification);
            String eventHash = hash(new JSONArray().put(request.opt("ProfileState"))
                    .put(index).put(event));
            boolean seen = false;
            // A linear scan over every processed key, so the cost grows with the number of offline
            // events ever applied.
            for (int item = 0; item < processed.length(); ++item)
                seen |= processed.getString(item).equals(eventHash);
            if (seen) continue;
            if (recovery) {
                JSONArray players = state.getJSONObject("Prf").getJSONObject("DrT")
                        .getJSONArray("Pl");
                // The heal charge is capped at 100 per squad member; an 11-player squad allows Cr
                // from 0 to 1100. Costs are booked as negative credits under a per-event
                // reference.
                int currency = number(event, "Cr", 0, players.length() * 100);
                int gems = event.has("Gm") ? number(event, "Gm", 0, 100000) : 0;
                LocalEconomy.credit(state, "offline-" + eventHash, -currency, modification);
                if (gems > 0)
                    LocalEconomy.gems(state, "offline-gems-" + eventHash, -gems, modification);
                boolean changed = false;
                for (int item = 0; item < players.length(); ++item) {
                    JSONObject player = players.getJSONObject(item);
                    // HEALTEAM restores every squad member, and short-circuiting means its PID is
                    // never read. HEALPLAYER restores only the matching PID, and an unknown PID
                    // throws.
                    if (modification.equals("HEALTEAM")
                            || player.getInt("PID") == event.getInt("PID")) {
                        player.put("En", 37500);
                        changed = true;
                    }
                }
                if (!changed)
                    throw new IllegalArgumentException("Unknown recovery player");
            }
            if (cosmetic) {
                // Cosmetic purchases allow Cr from 0 to 100000 and optional gems in the same
                // range, both booked as negative amounts.
                int currency = number(event, "Cr", 0, 100000);
                int gems = event.has("Gm") ? number(event, "Gm", 0, 100000) : 0;
                LocalEconomy.credit(state, "offline-" + eventHash, -currency, modification);
                if (gems > 0)
                    LocalEconomy.gems(state, "offline-gems-" + eventHash, -gems, modification);
            }
            // Exhibitions go through match records, forms and the season pass with the offline
            // flag set, keyed by the event hash.
            if (modification.equals("EXHIBMATCH")) {
                LocalMatchRecords.applyOnce(state, event, eventHash);
                coaches.advanceForms(state);
                LocalSeasonPass.match(state, event, "offline-" + eventHash, true);
            }
            // The key is recorded and a copy of the event is appended to local_match_history only
            // after the event has been applied without error.
            processed.put(eventHash);
            history.put(cloneObject(event));
        }
    }

    /**
     * Builds the match reply's Extra from the stored completion record. When the record has no
     * round result or standings, it falls back to the request's scores and the active
     * competition's current table. Standings are unpacked into parallel arrays in table order.
     */
    static JSONObject matchExtra(JSONObject state, JSONObject request,
            JSONObject completed) throws Exception {
        JSONArray competitions = state.getJSONObject("Prf").getJSONObject("Car")
                .getJSONObject("TIn").getJSONArray("Tou");
        // The competition index defaults to 0 when the record lacks one.
        JSONObject tournament = competitions.getJSONObject(
                completed.optInt("competition_index", 0));
        JSONObject result = completed.optJSONObject("round_result");
        if (result == null)
            result = new JSONObject().put("Tea", new JSONArray()
                    .put(request.getInt("HID")).put(request.getInt("AID")))
                    .put("Sco", new JSONArray()
                            .put(request.getInt("HSc")).put(request.getInt("ASc")))
                    .put("Pen", new JSONArray()
                            .put(request.optInt("HPe") > 0)
                            .put(request.optInt("APe") > 0));
        JSONArray standings = completed.optJSONArray("round_standings");
        if (standings == null)
            standings = tournament.getJSONObject("Tab").getJSONArray("Sta");
        JSONArray teamIds = new JSONArray();
        JSONArray played = new JSONArray();
        JSONArray wins = new JSONArray();
        JSONArray losses = new JSONArray();
        JSONArray goalsFor = new JSONArray();
        JSONArray goalsAgainst = new JSONArray();
        for (int index = 0; index < standings.length(); ++index) {
            JSONObject row = standings.getJSONObject(index);
            teamIds.put(row.getInt("TID"));
            played.put(row.optInt("Pla"));
            wins.put(row.optInt("Win"));
            losses.put(row.optInt("Los"));
            goalsFor.put(row.optInt("GoF"));
            goalsAgainst.put(row.optInt("GoA"));
        }
        int groups = completed.optInt("round_groups", 1);
        JSONArray roundTeams = result.getJSONArray("Tea");
        int userGroup = 0;
        // With several groups, group size is teams divided by groups, and the user group is the
        // index of team 258 divided by that size. Example: 8 teams in 2 groups gives a size of 4,
        // so 258 at index 5 falls in group 1.
        if (groups > 1) {
            int groupSize = roundTeams.length() / groups;
            for (int index = 0; index < roundTeams.length(); ++index)
                if (roundTeams.getInt(index) == 258) userGroup = index / groupSize;
        }
        JSONArray currentTeams = completed.optJSONArray("next_round_teams");
        if (currentTeams == null)
            currentTeams = tournament.getJSONObject("CRo").getJSONArray("Tea");
        // Round falls back to the tournament's Rou minus one, floored at 0, and the result is
        // shown one-based; Rou 3 with no stored round gives 3.
        JSONObject extra = new JSONObject()
                .put("UserLeagueInTree", state.getJSONObject("local_seasons").getInt("division"))
                .put("TournID", completed.optInt("tournament_id", 0))
                .put("League", completed.optBoolean("league", true) ? 1 : 0)
                .put("Round", completed.optInt("round", Math.max(0, tournament.optInt("Rou") - 1)) + 1)
                .put("Finish", completed.optInt("finish", -1))
                .put("PrevRoundNumTeams", result.getJSONArray("Tea").length())
                .put("PrevRoundNumGroups", groups)
                .put("PrevRoundUserGroup", userGroup)
                .put("PrevRoundTeamIDs", result.getJSONArray("Tea"))
                .put("PrevRoundScores", result.getJSONArray("Sco"))
                .put("PrevRoundPens", result.getJSONArray("Pen"))
                .put("CurRoundNumTeams", currentTeams.length())
                .put("CurRoundTeamIDs", new JSONArray(currentTeams.toString()))
                .put("LeagueTableNumTeams", standings.length())
                .put("LeagueTableNumGroups", groups)
                .put("LeagueTableTeamIDs", teamIds)
                .put("LeagueTablePlayed", played)
                .put("LeagueTableWin", wins)
                .put("LeagueTableLoss", losses)
                .put("LeagueTableGoalsFor", goalsFor)
                .put("LeagueTableGoalsAgainst", goalsAgainst);
        // Injury and suspension lists are sent empty in every reply.
        for (String name : new String[] {
                "NewInjuryPlayerIDs", "NewInjuryIDs", "NewInjuryNumGames",
                "FinishedInjuryPlayerIDs", "NewSuspensionPlayerIDs",
                "FinishedSuspensionPlayerIDs"})
            extra.put(name, new JSONArray());
        return extra;
    }

    /**
     * Sets, rather than subtracts, each listed player's En to the reported value. Every entry is
     * validated first: the lists must have equal length of at most 40, each PID must be in the
     * squad, and each amount must be 0 to 37500. So bad input leaves the squad untouched. A PID
     * listed twice keeps the lower value; 20000 and 15000 for one player give 15000.
     */
    static void applyMatchEnergy(JSONArray squad, JSONArray playerIds, JSONArray energies)
            throws Exception {
        if (playerIds.length() != energies.length() || playerIds.length() > 40)
            throw new IllegalArgumentException("Invalid energy list");
        Map<Integer, JSONObject> byId = new HashMap<>();
        for (int index = 0; index < squad.length(); ++index)
            byId.put(squad.getJSONObject(index).getInt("PID"),
                    squad.getJSONObject(index));
        Map<Integer, Integer> deducted = new HashMap<>();
        for (int index = 0; index < playerIds.length(); ++index) {
            int playerId = playerIds.getInt(index);
            int amount = energies.getInt(index);
            if (!byId.containsKey(playerId) || amount < 0 || amount > 37500)
                throw new IllegalArgumentException("Invalid player energy for PID " + playerId);
            deducted.put(playerId, deducted.containsKey(playerId)
                    ? Math.min(deducted.get(playerId), amount) : amount);
        }
        for (Map.Entry<Integer, Integer> changed : deducted.entrySet())
            byId.get(changed.getKey()).put("En", changed.getValue());
    }

    /**
     * Records a career match result. The scores must be the next fixture's HID and AID, each score
     * 0 to 99. The method updates energy, the result slot, per-player stats, the team record and
     * the coin reward, then stores a completion record under the match hash. Energy is written
     * before appearances and scorers are checked, so a later failure depends on apply's rollback
     * to undo it.
     */
    private void finishMatch(JSONObject request, String matchHash) throws Exception {
        JSONObject profile = state.getJSONObject("Prf");
        JSONObject career = profile.getJSONObject("Car");
        JSONObject league = career.getJSONObject("Mai");
        JSONObject nextFixture = league.getJSONObject("NFx");
        int homeId = number(request, "HID", 0, 32767);
        int awayId = number(request, "AID", 0, 32767);
        int homeGoals = number(request, "HSc", 0, 99);
        int awayGoals = number(request, "ASc", 0, 99);
        int homePens = request.has("HPe") ? number(request, "HPe", 0, 99) : 0;
        int awayPens = request.has("APe") ? number(request, "APe", 0, 99) : 0;
        if (homeId != nextFixture.getInt("HID") || awayId != nextFixture.getInt("AID"))
            throw new IllegalArgumentException("Result does not match next fixture");

        JSONArray energyIds = request.getJSONArray("PlayerIDs");
        JSONArray energies = request.getJSONArray("Energy");
        JSONArray appearances = request.getJSONArray("Apps");
        JSONArray players = profile.getJSONObject("DrT").getJSONArray("Pl");
        if (energyIds.length() != energies.length() || energyIds.length() > 40)
            throw new IllegalArgumentException("Invalid energy list");
        Set<Integer> appeared = new HashSet<>();
        Map<Integer, JSONObject> playersById = new HashMap<>();
        for (int index = 0; index < players.length(); ++index) {
            JSONObject player = players.getJSONObject(index);
            playersById.put(player.getInt("PID"), player);
        }
        applyMatchEnergy(players, energyIds, energies);
        for (int index = 0; index < appearances.length(); ++index) {
            int playerId = appearances.getInt(index);
            if (!playersById.containsKey(playerId))
                throw new IllegalArgumentException("Unknown player appearance");
            appeared.add(playerId);
        }
        Map<Integer, Integer> goals = counts(request.opt("Goals")), assists = counts(request.opt("Assists"));
        for (int playerId : goals.keySet())
            if (!playersById.containsKey(playerId))
                throw new IllegalArgumentException("Unknown goal scorer");
        for (int playerId : assists.keySet())
            if (!playersById.containsKey(playerId))
                throw new IllegalArgumentException("Unknown assist player");

        JSONObject tournament = career.getJSONObject("TIn").getJSONArray("Tou")
                .getJSONObject(seasons.activeIndex(state));
        // The tournament's Rou must lie from 0 to 14, otherwise the whole match is rejected.
        int round = number(tournament, "Rou", 0, 14);
        int slot = league.getInt("Mat");
        int tournamentId = tournament.getInt("TID");
        JSONArray results = array(league, "Res");
        // Res is padded with unplayed placeholders up to the slot; with 2 entries and slot 4,
        // indexes 2 to 4 are added and index 4 is then overwritten.
        while (results.length() <= slot)
            results.put(new JSONObject().put("Pla", false)
                    .put("Tea", new JSONArray().put(0).put(0))
                    .put("Sco", new JSONArray().put(0).put(0))
                    .put("Pen", new JSONArray().put(false).put(false))
                    .put("TID", 0));
        // Penalty flags mark only the side with more penalties; equal counts, including none,
        // leave both false.
        results.put(slot, new JSONObject().put("Pla", true)
                .put("Tea", new JSONArray().put(homeId).put(awayId))
                .put("Sco", new JSONArray().put(homeGoals).put(awayGoals))
                .put("Pen", new JSONArray().put(homePens > awayPens).put(awayPens > homePens))
                .put("TID", tournamentId));

        JSONArray tournamentStats = array(object(object(career, "ATS"), "OvS"), "PSt");
        JSONArray competitionStats = array(object(tournament, "Sta"), "PSt");
        // Stats rows are updated for everyone who appeared, scored or assisted, both in the
        // overall ATS table and in the active tournament's table. A missing row is created with
        // zero counts, and if a PID has duplicate rows the last one is updated.
        Set<Integer> statIds = new HashSet<>(appeared);
        statIds.addAll(goals.keySet());
        statIds.addAll(assists.keySet());
        for (int playerId : statIds) {
            for (JSONArray stats : Arrays.asList(tournamentStats, competitionStats)) {
                JSONObject row = null;
                for (int item = 0; item < stats.length(); ++item)
                    if (stats.getJSONObject(item).getInt("PID") == playerId)
                        row = stats.getJSONObject(item);
                if (row == null) {
                    row = new JSONObject().put("PID", playerId).put("App", 0).put("Sub", 0).put("Gol", 0).put("Ass", 0).put("Yel", 0).put("Red", 0);
                    stats.put(row);
                }
                add(row, "App", appeared.contains(playerId) ? 1 : 0);
                add(row, "Gol", goals.containsKey(playerId) ? goals.get(playerId) : 0);
                add(row, "Ass", assists.containsKey(playerId) ? assists.get(playerId) : 0);
            }
        }

        JSONArray record = array(object(profile, "PSt"), "GMS");
        if (record.length() == 0) record.put(new JSONObject());
        JSONObject teamRecord = record.getJSONObject(0);
        // Scores are assigned to the user's side by checking whether the home id is 258; the other
        // id counts as the opponent. A clean sheet is recorded whenever the opponent scored zero.
        int captainTeamScore = homeId == 258 ? homeGoals : awayGoals;
        int opponentScore = homeId == 258 ? awayGoals : homeGoals;
        add(teamRecord, "Pla", 1);
        add(teamRecord, "Win", captainTeamScore > opponentScore ? 1 : 0);
        add(teamRecord, "Los", captainTeamScore < opponentScore ? 1 : 0);
        add(teamRecord, "GoF", captainTeamScore);
        add(teamRecord, "GoA", opponentScore);
        add(teamRecord, "Cle", opponentScore == 0 ? 1 : 0);
        // The reward is the policy's base amount plus the stadium's commercial bonus on that base,
        // credited under a reference derived from the match hash.
        int baseReward = LocalEconomy.matchReward(request, economyPolicy);
        int reward = baseReward + stadium.commercialBonus(state, baseReward);
        LocalEconomy.credit(state, "match-" + matchHash, reward, "career_match");
        JSONObject completed = new JSONObject();
        for (String key : new String[] {"HID", "AID", "HSc", "ASc", "HPe", "APe", "Fft", "PlayerIDs", "Apps", "Goals", "Assists", "Energy"})
            if (request.has(key)) completed.put(key, request.get(key));
        completed.put("coin_reward", reward)
                .put("season", league.optInt("Sea")).put("round", round)
                .put("slot", slot);
        merge(completed, seasons.complete(state, request));
        // The completion record is stored before objectives are evaluated; the outcome is then
        // added to the same object, so it ends up in completed_matches as well.
        object(state, "completed_matches").put(matchHash, completed);
        completed.put("objective_outcome", objectives.evaluate(
                state, career.getJSONObject("Sum").optBoolean("Ovr")));
    }

    /**
     * Accepts only JSON integers or longs within the inclusive range, so "5" or 5.0 are rejected.
     * The long comparison keeps values beyond int from wrapping before the check.
     */
    private static int number(JSONObject object, String name, int minimum,
            int maximum) throws Exception {
        Object value = object.get(name);
        if (!(value instanceof Integer) && !(value instanceof Long))
            throw new IllegalArgumentException("Invalid " + name);
        long number = ((Number) value).longValue();
        if (number < minimum || number > maximum)
            throw new IllegalArgumentException("Invalid " + name);
        return (int) number;
    }

    /**
     * Turns goal or assist data into a map from PID to count. Null or JSON null gives an empty
     * map. An array counts occurrences, so [7,7,9] gives 7→2 and 9→1. An object maps numeric keys
     * to counts of 0 to 99, and a non-numeric key throws NumberFormatException.
     */
    private static Map<Integer, Integer> counts(Object source) throws Exception {
        Map<Integer, Integer> counts = new HashMap<>();
        if (source == null || source == JSONObject.NULL)
            return counts;
        if (source instanceof JSONArray) {
            JSONArray list = (JSONArray) source;
            for (int index = 0; index < list.length(); ++index) {
                int playerId = list.getInt(index);
                counts.put(playerId, counts.containsKey(playerId)
                        ? counts.get(playerId) + 1 : 1);
            }
            return counts;
        }
        if (!(source instanceof JSONObject))
            throw new UnsupportedOperationException("Player statistics layout not implemented");
        JSONObject map = (JSONObject) source;
        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            counts.put(Integer.parseInt(key), number(map, key, 0, 99));
        }
        return counts;
    }

    /**
     * Get-or-create: a missing child, or a key holding some other kind of value, is replaced by an
     * empty object stored in the parent.
     */
    private static JSONObject object(JSONObject parent, String name) throws Exception {
        JSONObject child = parent.optJSONObject(name);
        if (child == null) parent.put(name, child = new JSONObject());
        return child;
    }

    /**
     * Same get-or-create rule for arrays.
     */
    private static JSONArray array(JSONObject parent, String name) throws Exception {
        JSONArray child = parent.optJSONArray(name);
        if (child == null) parent.put(name, child = new JSONArray());
        return child;
    }

    /**
     * A missing or non-numeric field counts as 0 before the amount is added.
     */
    private static void add(JSONObject object, String name, int amount) throws Exception {
        object.put(name, object.optInt(name) + amount);
    }

    /**
     * A deep copy made by serialising and parsing again, so the copy shares no nested objects with
     * the source.
     */
    private static JSONObject cloneObject(JSONObject source) throws Exception {
        return new JSONObject(source.toString());
    }

    /**
     * Deep-merges changes into target: nested objects merge recursively, scalars overwrite, and
     * arrays are replaced by copies. The exception is a Pl array that already exists, whose
     * entries are merged one by one, by PID when given and otherwise by position. Empty entries
     * are skipped, and an unknown PID or an out-of-range position throws. Example: a patch Pl of
     * [{}, {"En":100}] merges En into the second existing player.
     */
    static void merge(JSONObject target, JSONObject changes) throws Exception {
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = changes.get(key);
            if (value instanceof JSONObject) {
                merge(object(target, key), (JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray previous = target.optJSONArray(key);
                JSONArray patch = (JSONArray) value;
                if (key.equals("Pl") && previous != null) {
                    JSONArray merged = new JSONArray(previous.toString());
                    for (int index = 0; index < patch.length(); ++index) {
                        JSONObject authored = patch.getJSONObject(index);
                        if (authored.length() == 0) continue;
                        int position = index;
                        if (authored.has("PID")) {
                            int id = authored.getInt("PID");
                            position = -1;
                            for (int item = 0; item < merged.length(); ++item)
                                if (merged.getJSONObject(item).getInt("PID") == id)
                                    position = item;
                        }
                        if (position < 0 || position >= merged.length())
                            throw new IllegalArgumentException("Player patch references an unknown squad member");
                        merge(merged.getJSONObject(position), authored);
                    }
                    target.put(key, merged);
                } else {
                    target.put(key, new JSONArray(value.toString()));
                }
            } else {
                target.put(key, value);
            }
        }
    }

    /**
     * The match key covers the result and player fields plus ProfileState, so the same scoreline
     * reported from a different profile state is treated as a new match.
     */
    private static String matchIdentity(JSONObject request) throws Exception {
        JSONObject identity = new JSONObject();
        for (String key : new String[] {
                "ProfileState", "HID", "AID", "HSc", "ASc", "HPe", "APe",
                "Fft", "PlayerIDs", "Apps", "Goals", "Assists", "Energy"}) {
            if (request.has(key)) identity.put(key, request.get(key));
        }
        return hash(identity);
    }

    /**
     * Produces a stable text form for hashing: object keys are sorted and arrays keep their order,
     * so {"b":1,"a":"x"} and {"a":"x","b":1} both become {"a":"x","b":1}. Strings are JSON-quoted
     * and other values use String.valueOf.
     */
    private static String canonical(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> names = new ArrayList<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) names.add(keys.next());
            Collections.sort(names);
            StringBuilder text = new StringBuilder("{");
            for (String name : names) {
                if (text.length() > 1) text.append(',');
                text.append(JSONObject.quote(name)).append(':')
                        .append(canonical(object.get(name)));
            }
            return text.append('}').toString();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder text = new StringBuilder("[");
            for (int index = 0; index < array.length(); ++index) {
                if (index > 0) text.append(',');
                text.append(canonical(array.opt(index)));
            }
            return text.append(']').toString();
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    /**
     * Returns the SHA-256 of the canonical text as 64 lowercase hex characters; this is the key
     * format used by every transaction map.
     */
    private static String hash(Object value) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                canonical(value).getBytes(StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        for (byte item : digest) text.append(String.format(Locale.US, "%02x", item & 0xff));
        return text.toString();
    }

    /**
     * Writes the whole profile through AtomicFile and syncs it before finishWrite makes it
     * current. On failure failWrite drops the partial copy and the exception propagates; if
     * startWrite itself fails there is nothing to drop.
     */
    private void persist() throws Exception {
        FileOutputStream output = null;
        try {
            output = save.startWrite();
            output.write(state.toString().getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
            save.finishWrite(output);
        } catch (Exception e) {
            if (output != null) save.failWrite(output);
            throw e;
        }
    }

    /**
     * Appends one JSON line per handled request with the time, type, status, optional detail and
     * the current count of completed matches. It is synchronized on the same lock as apply, so
     * lines do not interleave and the count is read between requests. Failures are logged and not
     * passed on.
     */
    private synchronized void event(String operation, int status, String detail) {
        try (FileOutputStream output = new FileOutputStream(
                new File(context.getFilesDir(), "dls21-local-events.jsonl"), true)) {
            JSONObject entry = new JSONObject()
                    .put("time_ms", System.currentTimeMillis())
                    .put("type", operation).put("status", status)
                    .put("completed_matches",
                            object(state, "completed_matches").length());
            if (detail != null) entry.put("detail", detail);
            output.write((entry.toString() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
        } catch (Exception e) {
            Log.e(TAG, "Event log failed", e);
        }
    }
}
