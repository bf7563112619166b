// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of named events. Listeners set from an activity are dropped once that
 * activity is destroyed; setting a name again from the same activity replaces its earlier listener.
 */
public class MQEventManager {

    private static final MQEventManager INSTANCE = new MQEventManager();

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    public static MQEventManager instance() {
        return INSTANCE;
    }

    public synchronized void add(String name, Activity host, MQEventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        list.removeIf(entry -> (entry.host == null ? null : entry.host.get()) == host);
        list.add(new Entry(host, listener));
    }

    /**
     * Delivers to every live listener of name, now or (onMainThread) posted to the main thread.
     */
    public void fire(final String name, boolean onMainThread) {
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fire(name, false);
                }
            });
            return;
        }
        List<MQEventListener> live = new ArrayList<>();
        synchronized (this) {
            List<Entry> list = listeners.get(name);
            if (list == null) {
                return;
            }
            for (Iterator<Entry> it = list.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                Activity host = entry.host == null ? null : entry.host.get();
                if (entry.host != null && (host == null || host.isDestroyed())) {
                    it.remove();
                } else {
                    live.add(entry.listener);
                }
            }
        }
        MQEventOption option = new MQEventOption(name);
        for (MQEventListener listener : live) {
            listener.onEvent(option);
        }
    }

    private static class Entry {
        final WeakReference<Activity> host;
        final MQEventListener listener;

        Entry(Activity host, MQEventListener listener) {
            this.host = host == null ? null : new WeakReference<>(host);
            this.listener = listener;
        }
    }

    public interface MQEventListener {
        void onEvent(MQEventOption option);
    }

    public static class MQEventOption {
        private final String name;

        public MQEventOption(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
