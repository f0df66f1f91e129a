// Stand-in for Worker of the early WorkManager (android.arch.work:work-runtime, package androidx.work).
// The served versions do not fit: 1.0.0-alpha02 has Worker.WorkerResult instead of Worker.Result, and
// 1.0.0-rc02 has no no-argument constructor and no Result.SUCCESS. A worker is run by calling doWork.
package androidx.work;

import android.app.ActivityThread;
import android.content.Context;

public abstract class Worker {

    public enum Result {
        SUCCESS, FAILURE
    }

    public abstract Result doWork();

    /**
     * Reads the running application; WorkManager's Worker returns its constructor's context.
     */
    public final Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
