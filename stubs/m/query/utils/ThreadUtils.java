// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work with its result delivered on the main thread, and delays on the main thread.
 */
public class ThreadUtils {

    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ThreadUtils instance() {
        return INSTANCE;
    }

    public void run(final MQThreadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = listener.run();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(result);
                    }
                });
            }
        });
    }

    public void delayed(long millis, final MQThreadDelayedListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        }, millis);
    }

    public interface MQThreadListener {
        Object run();

        void onFinish(Object result);
    }

    public interface MQThreadDelayedListener {
        void onFinish();
    }
}
