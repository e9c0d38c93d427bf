/*
 * Checks nj's bookkeeping of pending calls through test doubles whose fields record what nj did to
 * them. Each Call adds itself to the tracker as it is built, stores the callback and status nj
 * hands it, and counts its d() and g() calls. LinkBinder keeps linked death recipients in a list
 * and reports a settable alive flag. Assertions then read tracker.a, these fields and the binder's
 * list after calling nj's a(), b() or c().
 */
package com.google.android.gms.b;

import static org.junit.Assert.*;

import android.os.Binder;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** nj tracks pending calls, here on plain implementations of the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NjTest {
    private final a_2.d<Object> key = new a_2.d<Object>() {
    };
    private final LinkBinder binder = new LinkBinder();
    /**
     * All tests share this binder through the lambda, so setting alive to false affects every Call
     * made afterwards in that test.
     */
    private final nj tracker = new nj(key, () -> binder);

    static class LinkBinder extends Binder {
        final List<DeathRecipient> linked = new ArrayList<>();
        boolean alive = true;

        @Override
        public boolean isBinderAlive() {
            return alive;
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            // Recipients are kept in a list so a test can check exactly which one nj linked and
            // that unlinking removes it.
            linked.add(recipient);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return linked.remove(recipient);
        }
    }

    class Call implements me.a_2<g, a_2.c> {
        final Integer id;
        final boolean ready, done;
        nj.b_2 callback;
        Status status;
        int released, cancelled;

        Call(Integer id, boolean ready, boolean done) {
            this.id = id;
            this.ready = ready;
            this.done = done;
            // Registration comes last, after the id and flags are set, so nj reads final values.
            tracker.a(this);
        }

        public Integer a() { return id; }
        public void a(nj.b_2 callback) { this.callback = callback; }
        public a_2.d<?> b() { return key; }
        /**
         * released counts d() calls and cancelled counts g() calls, so tests can tell the two
         * apart.
         */
        public void d() { released++; }
        public void d(Status status) { this.status = status; }
        public boolean f() { return ready; }
        public void g() { cancelled++; }
        public boolean h() { return done; }
    }

    @Test
    public void trackedCallGetsRemovalCallback() {
        Call call = new Call(1, false, false);
        assertTrue(tracker.a.contains(call));
        // Running the callback nj installed removes the call from tracker.a.
        call.callback.a(call);
        assertTrue(tracker.a.isEmpty());
    }

    @Test
    public void pendingCallsAreReportedAndAllGetAStatus() {
        assertFalse(tracker.c());
        Call ready = new Call(1, true, false);
        // A call whose f() is true leaves c() false; only adding the call with f() false turns it
        // true.
        assertFalse(tracker.c());
        Call pending = new Call(2, false, false);
        assertTrue(tracker.c());
        tracker.b();
        assertNotNull(ready.status);
        assertNotNull(pending.status);
        // b() gives every tracked call a status but removes neither.
        assertEquals(2, tracker.a.size());
    }

    @Test
    public void releaseDropsDoneCallsAndLinksLiveOnes() {
        Call done = new Call(null, false, true);
        Call kept = new Call(null, false, false);
        Call live = new Call(5, false, false);
        Call ready = new Call(6, true, false);
        // After a(), the done call is dropped and the id-less pending call stays without a
        // callback. Both calls with ids are released once and removed, but only the live one is
        // linked to the binder.
        tracker.a();
        assertFalse(tracker.a.contains(done));
        assertTrue(tracker.a.contains(kept));
        assertNull(kept.callback);
        assertFalse(tracker.a.contains(live) || tracker.a.contains(ready));
        assertEquals(1, live.released);
        assertEquals(1, ready.released);
        assertEquals(0, live.cancelled + ready.cancelled);
        assertEquals(1, binder.linked.size());
        assertSame(live.callback, binder.linked.get(0));
        assertNotNull(ready.callback);
        live.callback.a(live);
        // The linked recipient is live's own callback, so running that callback unlinks it.
        assertTrue(binder.linked.isEmpty());
    }

    @Test
    public void releaseCancelsACallWhoseBinderIsDead() {
        binder.alive = false;
        Call call = new Call(7, false, false);
        // With the binder reported dead, a() cancels the call once instead of linking it, and
        // removes it.
        tracker.a();
        assertEquals(1, call.cancelled);
        assertNull(call.callback);
        assertTrue(tracker.a.isEmpty());
    }
}
