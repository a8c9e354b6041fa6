// Stand-in for the Observable<Boolean> that RxPermissions.request(...) returns (the original uses
// RxJava). The app only ever calls .subscribe(granted -> { ... }) on it, so this is a small
// single-value, cold observable of its own: each subscribe() starts the permission request once
// and delivers exactly one boolean (true = every requested permission is granted).
package com.tbruyelle.rxpermissions;

public final class PermissionObservable {

    /** Receives the one answer of a subscription. */
    public interface Subscriber {
        void call(boolean granted);
    }

    interface Source {
        void start(Subscriber subscriber);
    }

    private final Source source;

    PermissionObservable(Source source) {
        this.source = source;
    }

    public void subscribe(final Subscriber subscriber) {
        if (subscriber == null) {
            throw new IllegalArgumentException("subscriber == null");
        }
        source.start(new Subscriber() {
            private boolean delivered;

            @Override
            public void call(boolean granted) {
                if (!delivered) {
                    delivered = true;
                    subscriber.call(granted);
                }
            }
        });
    }
}
