/*
 * Acts as an in-process event bus that keeps, for each event class, a map from each handler to the
 * executor it runs on. Until zza() is called, publish only appends events to a queue. zza() then
 * replays that queue and switches the bus to direct dispatch. Direct dispatch looks up handlers by
 * the event's exact type and submits one zzi runnable per handler to that handler's executor, so
 * handlers run outside the bus lock.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Subscriber, Publisher {
    /**
     * Executor that the two-argument subscribe uses when the caller gives none.
     */
    private final Executor zzc;
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap();
    @GuardedBy("this")
    private Queue<Event<?>> zzb = new ArrayDeque();

    zzh(Executor executor) {
        this.zzc = executor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        // Dispatch happens after the lock is released. The entry set is a live view of a
        // ConcurrentHashMap, so a concurrent subscribe or unsubscribe does not throw
        // ConcurrentModificationException here.
        for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            entry.getValue().execute(zzi.zza(entry, event));
        }
    }

    static void access$9800(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        // Only the exact class key matches, so a handler registered for a supertype of the event's
        // type is not found.
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.zza.get(event.getType());
        if (concurrentHashMap == null) {
            return Collections.emptySet();
        }
        return concurrentHashMap.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        // A handler appears at most once per class; subscribing it again only replaces its
        // executor.
        if (!this.zza.containsKey(cls)) {
            this.zza.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.zza.get(cls)).put(eventHandler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.zzc, eventHandler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.zza.containsKey(cls)) {
            Map concurrentHashMap = (ConcurrentHashMap) this.zza.get(cls);
            concurrentHashMap.remove(eventHandler);
            // Dropping the empty map lets subscribe's containsKey check create a fresh one on the
            // next registration for that class.
            if (concurrentHashMap.isEmpty()) {
                this.zza.remove(cls);
            }
        }
    }

    // Publishes the events queued before the bus was started and stops queuing.
    final void zza() {
        Queue queue;
        synchronized (this) {
            // Swapping the queue for null under the lock makes every later publish dispatch
            // directly, and the replay below runs without holding the lock. A second call finds
            // null and does nothing.
            if (this.zzb != null) {
                queue = this.zzb;
                this.zzb = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }
}
