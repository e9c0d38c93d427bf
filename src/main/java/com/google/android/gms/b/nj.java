/*
 * Tracks unconsumed API call objects in a weakly keyed, synchronized set, alongside a map from
 * client keys to clients. Registering a call through the generic a(call) adds it and hands it
 * removeCallback, so the call can later drop itself from the set. a() walks a snapshot of the set:
 * it removes some calls and, for the others, attaches a ReleaseCallback tied to the client's
 * binder. b() fails every tracked call with status 8 and a lost-connection message, and c()
 * reports whether any call has f() false. Set entries vanish on their own once a call is otherwise
 * unreachable, because a WeakHashMap backs the set.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.api.Status;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class nj {

    private static final me.a_2<?,?>[] EMPTY_CALLS = {};
    final Set<me.a_2<?, ?>> a;
    private final b_2 removeCallback;
    private final Map<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f> clients;

    /**
     * Starts with a fresh single-entry ArrayMap. The other constructor instead keeps the caller's
     * map itself, so later changes to that map are seen here.
     */
    public nj(com.google.android.gms.common.api.a_2.d<?> clientKey, com.google.android.gms.common.api.a_2.f client) {
        // The weak set is wrapped in a synchronized set, and every loop below iterates a toArray
        // snapshot. removeCallback removes entries while those loops run.
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<me.a_2<?, ?>, Boolean>()));
        removeCallback = new b_2() {
            @Override
            public void a(me.a_2<?,?> call) {
                a.remove(call);
            }
        };
        clients = new ArrayMap<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f>();
        this.clients.put(clientKey, client);
    }

    public nj(Map<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f> clients) {
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<me.a_2<?, ?>, Boolean>()));
        removeCallback = new b_2() {
            @Override
            public void a(me.a_2<?,?> call) {
                a.remove(call);
            }
        };
        this.clients = clients;
    }

    /**
     * Has three outcomes. If f() is true, the callback is attached without linking to the binder.
     * If the binder is null or dead, the callback is cleared and g() runs at once. Otherwise the
     * callback is linked for death notice. client may be null, as it is when called from a(), and
     * then client.a is skipped.
     */
    private static void releaseOnDeath(me.a_2<?,?> call, com.google.android.gms.common.api.o client, IBinder binder) {
        if(call.f()) {
            call.a(new ReleaseCallback(call, client, binder));
        } else if(binder == null || !binder.isBinderAlive()) {
            call.a(null);
            call.g();
            if (client != null) client.a(call.a());
        } else {
            ReleaseCallback callback = new ReleaseCallback(call, client, binder);
            call.a(callback);

            // linkToDeath throws RemoteException when the binder has already died, so the catch
            // performs the same immediate release as the dead-binder branch.
            try {
                binder.linkToDeath(callback, 0);
            } catch (RemoteException e) {
                call.g();
                if (client != null) client.a(call.a());
            }
        }

    }

    public void a() {
        for (me.a_2 call : this.a.toArray(EMPTY_CALLS)) {
            // The callback is cleared before each call is checked, so removeCallback does not
            // remove the call a second time.
            call.a(null);
            // Calls whose a() returns null leave the set only when h() is true; the others stay
            // tracked.
            if(call.a() == null) {
                if(call.h()) {
                    this.a.remove(call);
                }
            } else {
                call.d();
                // Every tracked call's key must be in clients, or get returns null and j() throws.
                releaseOnDeath(call, null, clients.get(call.b()).j());
                this.a.remove(call);
            }
        }

    }

    <A extends com.google.android.gms.common.api.a_2.c> void a(me.a_2<? extends com.google.android.gms.common.api.g, A> call) {
        // The set holds the call only weakly, so the caller must keep its own reference for the
        // call to stay tracked.
        this.a.add(call);
        call.a(this.removeCallback);
    }

    public void a(PrintWriter writer) {
        // Prints the current number of tracked calls as one dump line.
        writer.append(" mUnconsumedApiCalls.size()=").println(this.a.size());
    }

    public void b() {
        for (me.a_2 call : this.a.toArray(EMPTY_CALLS)) {
            // Each call receives its own Status with code 8; this loop removes nothing from the
            // set itself.
            call.d(new Status(8, "The connection to Google Play services was lost"));
        }

    }

    public boolean c() {
        for (me.a_2 call : this.a.toArray(EMPTY_CALLS)) {
            // Returns true at the first call with f() false; an empty set gives false.
            if(!call.f()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds call, client and binder only through weak references, so a pending death notice does
     * not keep them alive. Both the binder death path and the b_2 callback path end in release().
     */
    private static class ReleaseCallback implements IBinder.DeathRecipient, b_2 {
        private final WeakReference<com.google.android.gms.common.api.o> clientRef;
        private final WeakReference<me.a_2<?,?>> callRef;
        private final WeakReference<IBinder> binderRef;

        private ReleaseCallback(me.a_2<?, ?> call, com.google.android.gms.common.api.o client, IBinder binder) {
            this.clientRef = new WeakReference<>(client);
            this.callRef = new WeakReference<>(call);
            this.binderRef = new WeakReference<>(binder);
        }

        private void release() {
            me.a_2 call = this.callRef.get();
            com.google.android.gms.common.api.o client = this.clientRef.get();
            // The client is told only while both the client and the call are still reachable.
            if(client != null && call != null) {
                client.a(call.a());
            }

            IBinder binder = this.binderRef.get();
            // Unlinking after the callback path prevents a later binder death from running
            // release() a second time.
            if(binder != null) {
                binder.unlinkToDeath(this, 0);
            }

        }

        @Override
        public void a(me.a_2<?,?> call) {
            this.release();
        }

        @Override
        public void binderDied() {
            this.release();
        }
    }

    /**
     * Single-method callback type, implemented by both removeCallback and ReleaseCallback and
     * attached to a call through its one-argument a.
     */
    interface b_2 {
        void a(me.a_2<?, ?> call);
    }
}
