package com.ralvania.android;


import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Runs a test under Robolectric with the stub server up on the sample data (stubs/data). The stub
 * server is kept out of Robolectric's sandboxes, so one server and its records serve every test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * The server is started here, outside any sandbox; how a repeated start behaves is up to
     * StubServer.
     */
    public AppTestRunner(Class<?> testClass) throws Exception {
        super(testClass);
        StubServer.start(Paths.get("stubs/data"));
    }

    /**
     * The app's classes whose static state lives as long as its process.
     */
    private static final String[] PROCESS_STATE = {
            "com.ralvania.android.utils.SharedPrefsUtil",
            "com.ralvania.android.utils.alarm_manager.AlarmManagerWrapper",
            "com.ralvania.android.data_layer.providers.NewsFlashFeedProvider",
            "com.ralvania.android.data_layer.providers.pdf_pages_providers.Last7DaysNewsPapersProvider",
            "com.ralvania.android.data_layer.services.PdfPagesArchivingService",
            "com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.OldPaperArchiveRequestManager",
            "com.ralvania.android.utils.ShatapUtil",
            "com.ralvania.android.utils.AppFlyerUtils",
            "com.ralvania.android.model.paid_model.purchase.manager.GooglePurchaseActivation",
            "com.ralvania.android.data_layer.PurchaseCallsManager",
            "com.ralvania.android.ui.custom_views.InternetConnectionView",
            "com.syrotor.appright.AsyncDexLoader"};

    /**
     * Each test starts the app anew, as a new process does on Android: the singletons and caches
     * that would keep the previous test's application (its preferences, its alarm manager, the
     * news flash and last-7-days caches, a paper's archiving request) start empty. The articles
     * feed stays.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String name : PROCESS_STATE) {
            // Classes are loaded through the sandbox's class loader, so the statics cleared are
            // the ones the instrumented app code sees and not copies held by the runner's own
            // loader.
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // A new one-element array of the field's type holds that type's default value,
                    // so this stores null for references, 0 for numbers and false for booleans. A
                    // plain set to null would throw on primitive fields. Final statics are skipped
                    // because they can't be set this way.
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
        }
        // the servers keep nothing that an earlier test gave: no subscriber, no owned purchase
        StubServer.reset();
        sandbox.getRobolectricClassLoader().loadClass("com.android.vending.billing.InAppBillingServiceStandIn")
                .getMethod("clearOwnedPurchases").invoke(null);
        // Robolectric's setup comes after the reset, so whatever it sets up for this test meets
        // the emptied statics.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves the stubserver classes to the parent loader, so the
        // StubServer started in the constructor and reset in beforeTest is the same one in every
        // sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
