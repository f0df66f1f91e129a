/*
 * Creates a component lazily and only once. The first get calls the zzk provider, which runs the
 * factory; the result is then cached and the provider is dropped.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T> implements Provider<T> {
    /**
     * Private sentinel meaning not yet created, so a null result from the factory is still cached.
     */
    private static final Object zza = new Object();
    private volatile Provider<T> zzc;
    private volatile Object zzb = zza;

    zzj(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.zzc = zzk.zza(componentFactory, componentContainer);
    }

    static Object access$9800(ComponentFactory componentFactory, ComponentContainer componentContainer) {
        return componentFactory.create(componentContainer);
    }

    @Override
    public final T get() {
        Object t = this.zzb;
        // The second check inside the lock keeps concurrent first callers from running the factory
        // twice.
        if (t == zza) {
            synchronized (this) {
                t = this.zzb;
                if (t == zza) {
                    t = this.zzc.get();
                    this.zzb = t;
                    this.zzc = null;
                }
            }
        }
        return (T) t;
    }
}
