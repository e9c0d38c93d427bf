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

/**
 * Tracks calls in a weakly keyed set, so an entry drops out once nothing else holds the call.
 * Callers must not assume the set still contains every call added.
 */
public class nj {

    private static final me.a_2<?,?>[] b = {};
    final Set<me.a_2<?, ?>> a;
    private final b_2 c;
    private final Map<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f> d;

    public nj(com.google.android.gms.common.api.a_2.d<?> clientKey, com.google.android.gms.common.api.a_2.f client) {
        // The weak set is wrapped in a synchronized set, and every loop below iterates a toArray
        // snapshot. Callback c removes entries while those loops run.
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<me.a_2<?, ?>, Boolean>()));
        c = new b_2() {
            @Override
            public void a(me.a_2<?,?> call) {
                a.remove(call);
            }
        };
        d = new ArrayMap<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f>();
        this.d.put(clientKey, client);
    }

    public nj(Map<com.google.android.gms.common.api.a_2.d<?>, com.google.android.gms.common.api.a_2.f> clients) {
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<me.a_2<?, ?>, Boolean>()));
        c = new b_2() {
            @Override
            public void a(me.a_2<?,?> call) {
                a.remove(call);
            }
        };
        // The given map is kept as is, not copied, so later changes to it are seen here.
        this.d = clients;
    }

    private static void a(me.a_2<?,?> call, com.google.android.gms.common.api.o client, IBinder binder) {
        if(call.f()) {
            call.a(new a_2(call, client, binder));
        } else if(binder == null || !binder.isBinderAlive()) {
            call.a((b_2) null);
            call.g();
            if (client != null) client.a(call.a());
        } else {
            a_2 callback = new a_2(call, client, binder);
            call.a(callback);

            try {
                // Flags 0. If linking fails, the code falls back to the same path as a dead
                // binder.
                binder.linkToDeath(callback, 0);
            } catch (RemoteException e) {
                call.g();
                if (client != null) client.a(call.a());
            }
        }

    }

    public void a() {
        me.a_2[] calls = this.a.toArray(b);
        int count = calls.length;

        for(int i = 0; i < count; ++i) {
            me.a_2 call = calls[i];
            // The callback is cleared before each call is checked, so c does not remove the call a
            // second time.
            call.a((b_2)null);
            if(call.a() == null) {
                if(call.h()) {
                    this.a.remove(call);
                }
            } else {
                call.d();
                // Every tracked call's key must be in d, or get returns null and j() throws.
                a(call, null, d.get(call.b()).j());
                this.a.remove(call);
            }
        }

    }

    <A extends com.google.android.gms.common.api.a_2.c> void a(me.a_2<? extends com.google.android.gms.common.api.g, A> call) {
        this.a.add(call);
        call.a(this.c);
    }

    public void a(PrintWriter writer) {
        writer.append(" mUnconsumedApiCalls.size()=").println(this.a.size());
    }

    public void b() {
        me.a_2[] calls = this.a.toArray(b);
        int count = calls.length;

        for(int i = 0; i < count; ++i) {
            me.a_2 call = calls[i];
            // Every tracked call gets the same status. None are removed here. On an empty set
            // nothing happens.
            call.d(new Status(8, "The connection to Google Play services was lost"));
        }

    }

    /**
     * Returns true on the first call whose f() is false; returns false for an empty set.
     */
    public boolean c() {
        me.a_2[] calls = this.a.toArray(b);
        int count = calls.length;

        for(int i = 0; i < count; ++i) {
            me.a_2 call = calls[i];
            if(!call.f()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds only weak references, so it keeps alive neither the client, the call nor the binder.
     * It runs on either the callback or binder death, and then unlinks itself.
     */
    private static class a_2 implements IBinder.DeathRecipient, b_2 {
        private final WeakReference<com.google.android.gms.common.api.o> b;
        private final WeakReference<me.a_2<?,?>> a;
        private final WeakReference<IBinder> c;

        private a_2(me.a_2<?, ?> call, com.google.android.gms.common.api.o client, IBinder binder) {
            this.b = new WeakReference(client);
            this.a = new WeakReference(call);
            this.c = new WeakReference(binder);
        }

        private void a() {
            me.a_2 call = this.a.get();
            com.google.android.gms.common.api.o client = this.b.get();
            if(client != null && call != null) {
                client.a(call.a());
            }

            IBinder binder = this.c.get();
            if(binder != null) {
                binder.unlinkToDeath(this, 0);
            }

        }

        @Override
        public void a(me.a_2<?,?> call) {
            this.a();
        }

        @Override
        public void binderDied() {
            this.a();
        }
    }

    interface b_2 {
        void a(me.a_2<?, ?> call);
    }
}
