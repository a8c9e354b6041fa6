// Stand-in for the app's backend (test tooling, not app code): one area of endpoints.
package stubs.server;

/** One area of the API (accounts, browsing, ...): registers its routes; may prepare seeded rows. */
public interface Area {
    /** Called once per start, after seed.json is loaded and before routes serve anything. */
    default void init(Store store) { }

    void routes(Router r);
}
