// Stand-in for the app's backend (test tooling, not app code): one-time codes and the messages that carry them.
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

/**
 * 4-digit codes (the app's PinView holds 4) kept in the table "otp_codes" per address and
 * purpose; a new code replaces the previous one. Every code is also "sent": a row in the table
 * "outbox" (read by GET /control/otp and /control/outbox) and a line on stdout. The code may be
 * re-sent after settings.otp_resend_seconds and is valid for settings.otp_ttl_seconds.
 */
public final class Otp {
    public static final String REGISTER = "register", FORGOT = "forgot", VERIFY_EMAIL = "verify_email", VERIFY_PHONE = "verify_phone";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Otp() { }

    /** E-mail addresses compare case-insensitively; phone numbers by their national digits. */
    public static String key(String to) {
        String t = to == null ? "" : to.trim();
        if (t.contains("@")) return t.toLowerCase(Locale.ROOT);
        String digits = t.replaceAll("[^0-9]", "");
        if (digits.startsWith("62")) digits = digits.substring(2);
        while (digits.startsWith("0")) digits = digits.substring(1);
        return digits;
    }

    /** The live (not replaced) code row for the address and purpose, or null. */
    public static JsonObject current(Store s, String to, String purpose) {
        String k = key(to);
        JsonObject found = null;
        for (JsonObject o : s.rows("otp_codes")) {
            if (k.equals(J.str(o, "to_key")) && purpose.equals(J.str(o, "purpose")) && !J.bool(o, "replaced")) found = o;
        }
        return found;
    }

    /** Makes a new code for the address, sends it, and returns its row (with resend_at). */
    public static JsonObject send(Store s, String to, String purpose) {
        JsonObject old = current(s, to, purpose);
        if (old != null) old.addProperty("replaced", true);
        String code = String.format("%04d", RANDOM.nextInt(10000));
        long now = s.nowMillis();
        JsonObject row = s.insert("otp_codes", J.o(
                "to", to, "to_key", key(to), "purpose", purpose, "code", code,
                "resend_at", Store.format(now + s.setting("otp_resend_seconds", 60) * 1000L),
                "expires_at", now + s.setting("otp_ttl_seconds", 600) * 1000L,
                "verified", false, "used", false, "replaced", false));
        String channel = to.contains("@") ? "email" : "sms";
        String text = "Kode verifikasi anda: " + code + " (" + purposeText(purpose) + "). Jangan berikan kode ini kepada siapa pun.";
        s.insert("outbox", J.o("to", to, "to_key", key(to), "channel", channel, "purpose", purpose, "code", code,
                "text", text, "sent_at", s.now()));
        System.out.println("[backend] " + channel + " to " + to + ": " + text);
        return row;
    }

    /** Whether a new code may be sent now (the previous one's resend time has passed). */
    public static boolean canResend(Store s, JsonObject row) {
        return row == null || Store.parse(J.str(row, "resend_at")) <= s.nowMillis();
    }

    /**
     * The live code row if token matches it and it is neither used nor expired; otherwise a 400
     * answer saying which (wrong, used, expired, none).
     */
    public static JsonObject check(Store s, String to, String purpose, String token) {
        JsonObject row = current(s, to, purpose);
        if (row == null) throw ApiError.bad("Kode OTP tidak ditemukan. Silahkan minta kode baru.");
        if (!J.str(row, "code").equals(token == null ? "" : token.trim())) throw ApiError.bad("Kode OTP salah.");
        if (J.bool(row, "used")) throw ApiError.bad("Kode OTP sudah digunakan. Silahkan minta kode baru.");
        if (J.num(row, "expires_at") <= s.nowMillis()) throw ApiError.bad("Kode OTP sudah kedaluwarsa. Silahkan minta kode baru.");
        return row;
    }

    /** The last message sent to the address, or null. */
    public static JsonObject lastSent(Store s, String to) {
        String k = key(to);
        List<JsonObject> sent = s.where("outbox", o -> k.equals(J.str(o, "to_key")));
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static String purposeText(String purpose) {
        switch (purpose) {
            case REGISTER: return "pendaftaran akun";
            case FORGOT: return "atur ulang kata sandi";
            case VERIFY_EMAIL: return "verifikasi email";
            case VERIFY_PHONE: return "verifikasi nomor telepon";
            default: return purpose;
        }
    }
}
