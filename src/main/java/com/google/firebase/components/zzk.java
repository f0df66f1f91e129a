/*
 * Provider that calls factory.create(container) through zzj.access$9800 on every get without
 * caching; zzj wraps it so the component is created only once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzk implements Provider {
    private final ComponentFactory zza;
    private final ComponentContainer zzb;

    private zzk(ComponentFactory componentFactory, ComponentContainer componentContainer) {
        this.zza = componentFactory;
        this.zzb = componentContainer;
    }

    public static Provider zza(ComponentFactory componentFactory, ComponentContainer componentContainer) {
        return new zzk(componentFactory, componentContainer);
    }

    @Override
    public final Object get() {
        return zzj.access$9800(this.zza, this.zzb);
    }
}
