/*
 * Parent loader that passes class requests to the loader of this class, except names under
 * com.syrotor., which it refuses.
 */
package com.syrotor.loader;

/**
 * Parent of the class loader that loads the AppRight dex. It hands the loaded code every class of
 * the app and the platform, except the com.syrotor classes: for those it reports
 * ClassNotFoundException, so the dex loader defines its own copies instead of the app's facade.
 */
public final class ParentClassLoader extends ClassLoader {

    private static final String OWN_PACKAGE = "com.syrotor.";

    /**
     * The byte only selects this constructor; its value is not used.
     */
    public ParentClassLoader(byte unused) {
        // The parent is the loader that loaded ParentClassLoader itself.
        super(ParentClassLoader.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Refused before any lookup; the trailing dot keeps a package such as com.syrotorx from
        // matching.
        if (name.startsWith(OWN_PACKAGE)) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
