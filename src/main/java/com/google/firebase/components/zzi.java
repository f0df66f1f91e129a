/*
 * Binds one handler-to-executor entry and one event into a Runnable whose run passes them to
 * zzh.access$9800, which calls the entry's handler with the event.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

final class zzi implements Runnable {
    private final Map.Entry zza;
    private final Event zzb;

    private zzi(Map.Entry entry, Event event) {
        this.zza = entry;
        this.zzb = event;
    }

    public static Runnable zza(Map.Entry entry, Event event) {
        return new zzi(entry, event);
    }

    @Override
    public final void run() {
        zzh.access$9800(this.zza, this.zzb);
    }
}
