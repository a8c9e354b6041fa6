// Stand-in for the app's backend (test tooling, not app code): sign-in, tokens, sign-up, forgot password, sign-out.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Accounts. Users are rows of "users"; a seeded user may carry a plain "password",
 * which init() turns into salt + SHA-256. Sign-up by e-mail keeps its pending state in
 * "registrations" until set-password creates the user.
 */
public final class AccountApi implements Area {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    @Override
    public void init(Store s) {
        for (JsonObject u : s.rows("users")) {
            if (J.has(u, "password")) Auth.setPassword(u, J.str(u, "password"));
            if (!J.has(u, "device")) u.add("device", J.o("id", null, "token", null));
        }
    }

    @Override
    public void routes(Router r) {
        r.add("POST", "/oauth/token", true, this::oauthToken);
        r.user("POST", "authenticate/signin", this::signIn);
        r.user("POST", "authenticate/signin/socmed", this::signInSocmed);
        r.user("POST", "authenticate/register", this::register);
        r.user("POST", "authenticate/resend/otp/email", this::registerResend);
        r.user("POST", "authenticate/verify/otp/email", this::registerVerify);
        r.user("POST", "authenticate/set-password", this::registerSetPassword);
        r.user("POST", "authenticate/forgot/send", this::forgotSend);
        r.user("POST", "authenticate/forgot/verify", this::forgotVerify);
        r.user("POST", "authenticate/forgot/store", this::forgotStore);
        r.user("GET", "authenticate/signout", this::signOut);
        r.user("POST", "authenticate/signout", this::signOut);
    }

    static String email(Req q) {
        String e = q.need("email", "Email wajib diisi.").toLowerCase();
        if (!EMAIL.matcher(e).matches()) throw ApiError.bad("Format email tidak valid.");
        return e;
    }

    /** Checks password (>= 8 characters) and its confirmation; returns the password. */
    static String newPassword(Req q, String field, String confirmField) {
        String p = q.param(field) == null ? "" : q.param(field);
        if (p.length() < 8) throw ApiError.bad("Kata sandi minimal 8 karakter.");
        String c = q.param(confirmField);
        if (c != null && !c.equals(p)) throw ApiError.bad("Konfirmasi kata sandi tidak sesuai.");
        return p;
    }

    private static JsonObject checkCredentials(Store s, String email, String password) {
        JsonObject u = Auth.userByEmail(s, email);
        if (u == null || !Auth.checkPassword(u, password)) throw ApiError.bad("Email atau kata sandi salah.");
        return u;
    }

    // ---- tokens ----------------------------------------------------------------------------

    /** {baseUrl}oauth/token: grant_type password (username|email, password) or refresh_token. */
    private Reply oauthToken(Req q) {
        Store s = q.store;
        String clientId = q.str("client_id"), secret = q.str("client_secret");
        if (!clientId.isEmpty() || !secret.isEmpty()) {
            JsonObject client = s.first("oauth_clients", c -> J.str(c, "id").equals(clientId));
            if (client == null || !J.str(client, "secret").equals(secret)) throw ApiError.unauthorized("Client authentication failed");
        }
        String grant = q.str("grant_type");
        if (grant.equals("password")) {
            String login = q.str("username").isEmpty() ? q.str("email") : q.str("username");
            return Auth.tokenReply(s, Auth.issue(s, checkCredentials(s, login, q.str("password"))));
        }
        if (grant.equals("refresh_token")) {
            String rt = q.str("refresh_token");
            JsonObject old = rt.isEmpty() ? null : s.first("oauth_tokens", t -> rt.equals(J.str(t, "refresh_token")));
            if (old == null || J.bool(old, "revoked") || J.num(old, "refresh_expires_at") <= s.nowMillis()) {
                throw ApiError.unauthorized("The refresh token is invalid.");
            }
            old.addProperty("revoked", true);
            JsonObject user = s.find("users", J.num(old, "user_id"));
            if (user == null) throw ApiError.unauthorized("The refresh token is invalid.");
            return Auth.tokenReply(s, Auth.issue(s, user));
        }
        throw ApiError.bad("grant_type tidak didukung: " + grant);
    }

    private Reply signIn(Req q) {
        String email = q.need("email", "Email wajib diisi.");
        String password = q.need("password", "Kata sandi wajib diisi.");
        return Auth.tokenReply(q.store, Auth.issue(q.store, checkCredentials(q.store, email, password)));
    }

    /**
     * {"driver": "facebook"|"google", "access_token"}. A token registered in "social_accounts"
     * (seed or POST /control/socmed) signs in as its e-mail; any other token stands for a stable
     * account derived from it. The user is created on first sign-in.
     */
    private Reply signInSocmed(Req q) {
        Store s = q.store;
        String driver = q.need("driver", "Driver wajib diisi.").toLowerCase();
        if (!driver.equals("facebook") && !driver.equals("google")) throw ApiError.bad("Driver tidak didukung: " + driver);
        String token = q.need("access_token", "Access token wajib diisi.");
        JsonObject social = s.first("social_accounts", a -> driver.equals(J.str(a, "driver")) && token.equals(J.str(a, "access_token")));
        String email = social != null ? J.str(social, "email")
                : driver + "-" + Auth.sha256(token).substring(0, 10) + "@socmed.example";
        String name = social != null && J.has(social, "name") ? J.str(social, "name")
                : "Pengguna " + (driver.equals("google") ? "Google" : "Facebook");
        JsonObject user = Auth.userByEmail(s, email);
        if (user == null) {
            user = s.insert("users", J.o("name", name, "email", email, "area", "ID", "phone", "", "photo", null,
                    "email_verified_at", s.now(), "phone_verified_at", null, "social", driver,
                    "device", J.o("id", null, "token", null)));
        }
        return Auth.tokenReply(s, Auth.issue(s, user));
    }

    private Reply signOut(Req q) {
        JsonObject token = Auth.currentToken(q);
        if (token == null) throw ApiError.unauthorized("Unauthenticated.");
        token.addProperty("revoked", true);
        return Reply.message("Berhasil keluar.");
    }

    // ---- sign-up by e-mail -----------------------------------------------------------------

    private static Reply otpSent(JsonObject row, String email) {
        return Reply.data(J.o("email", email, "resend", J.str(row, "resend_at")));
    }

    private JsonObject registration(Store s, String email) {
        JsonObject reg = s.first("registrations", o -> J.str(o, "email").equalsIgnoreCase(email));
        if (reg == null) throw ApiError.bad("Email belum didaftarkan. Silahkan daftar terlebih dahulu.");
        return reg;
    }

    /** {"email", "name"}: keeps a pending registration and sends a code to the e-mail. */
    private Reply register(Req q) {
        Store s = q.store;
        String email = email(q);
        String name = q.need("name", "Nama wajib diisi.");
        if (Auth.userByEmail(s, email) != null) throw ApiError.bad("Email sudah terdaftar.");
        JsonObject reg = s.first("registrations", o -> J.str(o, "email").equalsIgnoreCase(email));
        if (reg == null) reg = s.insert("registrations", J.o("email", email));
        reg.addProperty("name", name);
        return otpSent(Otp.send(s, email, Otp.REGISTER), email);
    }

    private Reply registerResend(Req q) {
        Store s = q.store;
        String email = email(q);
        registration(s, email);
        JsonObject current = Otp.current(s, email, Otp.REGISTER);
        // Before the resend time the code already sent stays, and its resend time is answered.
        if (current != null && !J.bool(current, "used") && !Otp.canResend(s, current)) return otpSent(current, email);
        return otpSent(Otp.send(s, email, Otp.REGISTER), email);
    }

    private Reply registerVerify(Req q) {
        Store s = q.store;
        String email = email(q);
        registration(s, email);
        JsonObject code = Otp.check(s, email, Otp.REGISTER, q.need("token", "Kode OTP wajib diisi."));
        code.addProperty("verified", true);
        return Reply.data(J.o("email", email, "verified", true));
    }

    /** {"email", "token", "password", "password_confirmation"}: creates the user. */
    private Reply registerSetPassword(Req q) {
        Store s = q.store;
        String email = email(q);
        JsonObject reg = registration(s, email);
        JsonObject code = Otp.check(s, email, Otp.REGISTER, q.need("token", "Kode OTP wajib diisi."));
        if (!J.bool(code, "verified")) throw ApiError.bad("Kode OTP belum diverifikasi.");
        String password = newPassword(q, "password", "password_confirmation");
        if (Auth.userByEmail(s, email) != null) throw ApiError.bad("Email sudah terdaftar.");
        JsonObject user = s.insert("users", J.o("name", J.str(reg, "name"), "email", email, "area", "ID", "phone", "",
                "photo", null, "email_verified_at", s.now(), "phone_verified_at", null,
                "device", J.o("id", null, "token", null)));
        Auth.setPassword(user, password);
        code.addProperty("used", true);
        s.remove("registrations", reg);
        JsonObject data = ProfileApi.profile(s, user);
        data.addProperty("message", "Registrasi berhasil.");
        return Reply.data(data);
    }

    // ---- forgot password -------------------------------------------------------------------

    private JsonObject registeredUser(Store s, String email) {
        JsonObject u = Auth.userByEmail(s, email);
        if (u == null) throw ApiError.bad("Email tidak terdaftar.");
        return u;
    }

    /**
     * {"email"}: sends a reset code. While the last code may not be re-sent yet, the answer is a
     * 400 whose message is that code's resend time: ResetPasswordActivity reads such a message as
     * the countdown target and goes on to the code screen.
     */
    private Reply forgotSend(Req q) {
        Store s = q.store;
        String email = email(q);
        registeredUser(s, email);
        JsonObject current = Otp.current(s, email, Otp.FORGOT);
        if (current != null && !J.bool(current, "used") && !Otp.canResend(s, current)) {
            throw ApiError.bad(J.str(current, "resend_at"));
        }
        return otpSent(Otp.send(s, email, Otp.FORGOT), email);
    }

    private Reply forgotVerify(Req q) {
        Store s = q.store;
        String email = email(q);
        registeredUser(s, email);
        String token = q.need("token", "Kode OTP wajib diisi.");
        Otp.check(s, email, Otp.FORGOT, token).addProperty("verified", true);
        return Reply.data(J.o("email", email, "token", token, "verified", true));
    }

    /** {"email", "token", "password", "password_confirmation"}: sets the new password. */
    private Reply forgotStore(Req q) {
        Store s = q.store;
        String email = email(q);
        JsonObject user = registeredUser(s, email);
        JsonObject code = Otp.check(s, email, Otp.FORGOT, q.need("token", "Kode OTP wajib diisi."));
        if (!J.bool(code, "verified")) throw ApiError.bad("Kode OTP belum diverifikasi.");
        Auth.setPassword(user, newPassword(q, "password", "password_confirmation"));
        code.addProperty("used", true);
        Auth.revokeAll(s, J.num(user, "id"));
        return Reply.message("Kata sandi berhasil diperbarui.");
    }
}
