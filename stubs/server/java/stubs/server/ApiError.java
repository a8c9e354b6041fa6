// Stand-in for the app's backend (test tooling, not app code): an error answer thrown by a handler.
package stubs.server;

/**
 * Thrown from a handler to answer an error in the shape Engine.getErrorFromJSON reads:
 * 401 gives {"message": m}; every other status gives {"data": {"message": m}}.
 */
public class ApiError extends RuntimeException {
    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    /** 400, for invalid input (wrong password, wrong code, e-mail taken, ...). */
    public static ApiError bad(String message) { return new ApiError(400, message); }

    public static ApiError unauthorized(String message) { return new ApiError(401, message); }

    public static ApiError notFound(String message) { return new ApiError(404, message); }
}
