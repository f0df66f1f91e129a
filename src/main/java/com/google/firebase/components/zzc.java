/*
 * Adapts one stored object into a ComponentFactory whose create ignores the container and returns
 * what Component.access$9800 gives for that object.
 */
package com.google.firebase.components;

final class zzc implements ComponentFactory {
    private final Object zza;
    private zzc(Object obj) {
        this.zza = obj;
    }

    public static ComponentFactory zza(Object obj) {
        return new zzc(obj);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return Component.access$9800(this.zza);
    }
}
