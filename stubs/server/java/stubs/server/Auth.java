// Stand-in for the app's backend (test tooling, not app code): passwords, tokens and the signed-in user.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Passwords are kept as SHA-256 over salt + password (fields password_salt, password_sha256).
 * Tokens live in the table "oauth_tokens": an access token (expires after
 * settings.access_token_ttl_seconds) paired with a refresh token; both are revoked together.
 */
public final class Auth {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Auth() { }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setPassword(JsonObject user, String plain) {
        String salt = randomHex(8);
        user.addProperty("password_salt", salt);
        user.addProperty("password_sha256", sha256(salt + plain));
        user.remove("password");
    }

    public static boolean checkPassword(JsonObject user, String plain) {
        if (!J.has(user, "password_sha256") || plain == null) return false;
        return MessageDigest.isEqual(
                sha256(J.str(user, "password_salt") + plain).getBytes(StandardCharsets.UTF_8),
                J.str(user, "password_sha256").getBytes(StandardCharsets.UTF_8));
    }

    /** Issues a new access + refresh token pair for the user; returns the token row. */
    public static JsonObject issue(Store s, JsonObject user) {
        long now = s.nowMillis();
        long ttl = s.setting("access_token_ttl_seconds", 86400);
        long refreshTtl = s.setting("refresh_token_ttl_seconds", 30L * 86400);
        return s.insert("oauth_tokens", J.o(
                "user_id", J.num(user, "id"),
                "access_token", randomHex(32),
                "refresh_token", randomHex(32),
                "expires_at", now + ttl * 1000L,
                "refresh_expires_at", now + refreshTtl * 1000L,
                "revoked", false));
    }

    /** The answer TokenModel reads ({"data": {access_token, refresh_token}}), tokens also at top level. */
    public static Reply tokenReply(Store s, JsonObject token) {
        long expiresIn = Math.max(0, (J.num(token, "expires_at") - s.nowMillis()) / 1000L);
        JsonObject t = J.o("token_type", "Bearer", "expires_in", expiresIn,
                "access_token", J.str(token, "access_token"), "refresh_token", J.str(token, "refresh_token"));
        JsonObject body = t.deepCopy();
        body.add("data", t);
        return Reply.json(200, body);
    }

    public static String bearer(Req req) {
        String h = req.header("Authorization").trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    /** The live token row of the request's bearer token, or null. */
    public static JsonObject currentToken(Req req) {
        String t = bearer(req);
        if (t.isEmpty()) return null;
        Store s = req.store;
        JsonObject row = s.first("oauth_tokens", o -> t.equals(J.str(o, "access_token")));
        if (row == null || J.bool(row, "revoked") || J.num(row, "expires_at") <= s.nowMillis()) return null;
        return row;
    }

    public static JsonObject currentUser(Req req) {
        JsonObject token = currentToken(req);
        return token == null ? null : req.store.find("users", J.num(token, "user_id"));
    }

    public static JsonObject requireUser(Req req) {
        JsonObject u = currentUser(req);
        if (u == null) throw ApiError.unauthorized("Unauthenticated.");
        return u;
    }

    /** Revokes every token of the user (after a password reset, for instance). */
    public static void revokeAll(Store s, long userId) {
        for (JsonObject t : s.where("oauth_tokens", o -> J.num(o, "user_id") == userId)) t.addProperty("revoked", true);
    }

    public static JsonObject userByEmail(Store s, String email) {
        String e = email == null ? "" : email.trim();
        return s.first("users", u -> J.str(u, "email").equalsIgnoreCase(e));
    }
}
