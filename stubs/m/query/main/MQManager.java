// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import m.query.annotation.MQBindElement;
import m.query.application.MQApplication;
import m.query.main.optimize.MQRecyclerViewAdapter;
import m.query.manager.MQEventManager;
import m.query.manager.MQHttpRequestManager;
import m.query.manager.MQProgressManager;
import m.query.manager.MQRefreshManager;
import m.query.module.alert.MQAlert;

/**
 * The per-host helper ("$"): views, dialogs, loading, preferences, events, HTTP and utilities over
 * one Context (an Activity, or the application for MQApplication.$).
 */
public class MQManager {

    public static final int VISIBLE = View.VISIBLE;
    public static final int GONE = View.GONE;

    static final String PROP_FILE = "mq_prop";

    // loading options and open loading dialogs, per host activity
    static final Map<Context, MQProgressManager.MQLoadingOption> loadingOptions = new WeakHashMap<>();
    static final Map<Context, Dialog> loadingDialogs = new WeakHashMap<>();

    // the newest context a manager was made for; MQApplication.$ follows its application
    private static WeakReference<Context> lastHost = new WeakReference<>(null);

    private Context context;
    private final boolean applicationScope;

    public MQManager(Context context) {
        this(context, false);
        if (context != null) {
            lastHost = new WeakReference<>(context);
            if (MQApplication.$ == null) {
                MQApplication.$ = new MQManager(null, true);
            }
        }
    }

    private MQManager(Context context, boolean applicationScope) {
        this.context = context;
        this.applicationScope = applicationScope;
    }

    public static MQManager instence(Activity activity) {
        return new MQManager(activity);
    }

    // ---- host and navigation ----

    /**
     * For MQApplication.$ this is the application context of the newest host.
     */
    public Context getContext() {
        if (applicationScope) {
            Context host = lastHost.get();
            if (host != null && (!(host instanceof ContextWrapper) || ((ContextWrapper) host).getBaseContext() != null)) {
                context = host.getApplicationContext();
            }
        }
        return context;
    }

    public Activity getActivity() {
        if (applicationScope) {
            return null;
        }
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public <T> T getActivity(Class<T> cls) {
        Activity activity = getActivity();
        return cls.isInstance(activity) ? cls.cast(activity) : null;
    }

    public FragmentManager supportFragmentManager() {
        return ((FragmentActivity) getActivity()).getSupportFragmentManager();
    }

    public void startActivity(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    public void startActivity(Intent intent, int animateType) {
        startActivity(intent);
        activityAnimateType(animateType);
    }

    public void startActivity(Class<?> cls, int animateType) {
        startActivity(new Intent(getContext(), cls), animateType);
    }

    public void activityAnimateType(int type) {
        activityAnimateType(type, false);
    }

    /**
     * Sets the transition of the activity being opened or (finishing) closed; type 0 is none.
     */
    public void activityAnimateType(int type, boolean finishing) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (type == 0) {
            activity.overridePendingTransition(0, 0);
        } else if (finishing) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    public void inputHide(MQElement element) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && element != null && element.toView() != null) {
            imm.hideSoftInputFromWindow(element.toView().getWindowToken(), 0);
        }
    }

    // ---- feedback ----

    public void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void loadingOption(MQProgressManager.MQLoadingOption option) {
        // the option's view holds its activity, so entries of destroyed activities are dropped here
        for (Iterator<Context> it = loadingOptions.keySet().iterator(); it.hasNext(); ) {
            Context host = it.next();
            if (host instanceof Activity && ((Activity) host).isDestroyed()) {
                it.remove();
            }
        }
        loadingOptions.put(loadingHost(), option);
    }

    public void openLoading() {
        openLoading(loadingOptions.get(loadingHost()));
    }

    public void openLoading(MQProgressManager.MQLoadingOption option) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = loadingDialogs.get(activity);
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View content;
        if (option != null && option.getCustomView() != null) {
            content = option.getCustomView();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
        } else {
            content = new ProgressBar(activity);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(content);
        dialog.setCancelable(option == null || option.isCancelable());
        if (dialog.getWindow() != null) {
            int color = option == null ? Color.TRANSPARENT : option.getBackgroundColor();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        loadingDialogs.put(activity, dialog);
        dialog.show();
    }

    public void closeLoading() {
        Dialog dialog = loadingDialogs.remove(getActivity());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Context loadingHost() {
        Activity activity = getActivity();
        return activity != null ? activity : getContext();
    }

    public void alert(String message) {
        dialog(null, message, "确定", null, null, null);
    }

    public void alert(String message, MQAlert.MQOnClickListener ok) {
        dialog(null, message, "确定", null, ok, null);
    }

    public void alert(String title, String message) {
        dialog(title, message, "确定", null, null, null);
    }

    public void confirm(String message, MQAlert.MQOnClickListener ok, MQAlert.MQOnClickListener cancel) {
        dialog(null, message, "确定", "取消", ok, cancel);
    }

    public void confirm(String title, String message, String okText, String cancelText,
                        MQAlert.MQOnClickListener ok, MQAlert.MQOnClickListener cancel) {
        dialog(title, message, okText, cancelText, ok, cancel);
    }

    private void dialog(String title, String message, String okText, String cancelText,
                        final MQAlert.MQOnClickListener ok, final MQAlert.MQOnClickListener cancel) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity != null ? activity : getContext());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (ok != null) {
                    ok.onClick();
                }
            }
        });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (cancel != null) {
                        cancel.onClick();
                    }
                }
            });
        }
        builder.show();
    }

    // ---- elements and layout ----

    /**
     * The view the lookups of this manager start from: the activity's content for a manager,
     * the element's own view for an element.
     */
    View rootView() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    public MQElement element(int id) {
        View root = rootView();
        View view = root == null ? null : root.findViewById(id);
        return view == null ? null : new MQElement(view);
    }

    public MQElement element(View view) {
        return new MQElement(view);
    }

    public MQElement layoutInflateResId(int layout) {
        return new MQElement(LayoutInflater.from(getContext()).inflate(layout, null, false));
    }

    public MQElement layoutInflateResId(int layout, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        parent.addView(view);
        return new MQElement(view);
    }

    public MQElement layoutInflateResId(int layout, MQElement parent) {
        return layoutInflateResId(layout, parent.toView(ViewGroup.class));
    }

    /**
     * Binds the @MQBindElement fields of target to views found under the target (when it is a
     * View) or under this manager's root view.
     */
    public void binder(Object target) {
        binder(target instanceof View ? (View) target : rootView(), target);
    }

    public void binder(View root, Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                MQBindElement bind = field.getAnnotation(MQBindElement.class);
                if (bind == null || !MQElement.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                View view = root == null ? null : root.findViewById(bind.value());
                if (view == null) {
                    continue;
                }
                try {
                    Constructor<?> ctor = field.getType().getDeclaredConstructor(View.class);
                    ctor.setAccessible(true);
                    field.setAccessible(true);
                    field.set(target, ctor.newInstance(view));
                } catch (Exception e) {
                    throw new RuntimeException("cannot bind " + field, e);
                }
            }
        }
    }

    public TypedArray obtainStyledAttr(AttributeSet attrs, int[] styleable) {
        return getContext().obtainStyledAttributes(attrs, styleable);
    }

    public int px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public int statusHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    public int dimenResId(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public String stringResId(int id) {
        return getContext().getString(id);
    }

    public Size displaySize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public RequestManager imageRequestManager() {
        return Glide.with(getContext());
    }

    // ---- data and events ----

    SharedPreferences prefs() {
        return getContext().getSharedPreferences(PROP_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Strings and boxed primitives are kept as text; any other object as JSON by its @Column keys.
     */
    public void prop(String key, Object value) {
        String text;
        if (value == null) {
            propRemove(key);
            return;
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            text = String.valueOf(value);
        } else {
            text = util().json().stringify(value).toString();
        }
        prefs().edit().putString(key, text).apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T prop(String key, Class<T> cls) {
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        if (cls == String.class) {
            return (T) text;
        }
        try {
            if (cls == Boolean.class) return (T) Boolean.valueOf(text);
            if (cls == Long.class) return (T) Long.valueOf(text);
            if (cls == Integer.class) return (T) Integer.valueOf(text);
            if (cls == Double.class) return (T) Double.valueOf(text);
            if (cls == Float.class) return (T) Float.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
        return util().json().parse(cls, text);
    }

    public boolean propExist(String key) {
        return prefs().contains(key);
    }

    public void propRemove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void setEvent(String name, MQEventManager.MQEventListener listener) {
        MQEventManager.instance().add(name, getActivity(), listener);
    }

    public void fireEvent(String name) {
        MQEventManager.instance().fire(name, false);
    }

    public void fireEvent(String name, boolean onMainThread) {
        MQEventManager.instance().fire(name, onMainThread);
    }

    public void clipboardText(String text) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public String appVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(packageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String packageName() {
        return getContext().getPackageName();
    }

    public String metaDataApplication(String key) {
        try {
            ApplicationInfo info = getContext().getPackageManager()
                    .getApplicationInfo(packageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String assetsFile(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public String readAssetsFile(String name) {
        return assetsFile(name);
    }

    // ---- HTTP ----

    public void get(String url, MQHttpRequestManager.MQHttpRequestListener listener) {
        get(url, null, listener);
    }

    public void get(String url, HashMap params, MQHttpRequestManager.MQHttpRequestListener listener) {
        MQHttpRequestManager.request(MQHttpRequestManager.MQHttpRequestMethod.GET, url, params, null, listener);
    }

    public void post(String url, HashMap body, MQHttpRequestManager.MQHttpRequestListener listener) {
        post(url, null, body, listener);
    }

    public void post(String url, HashMap params, HashMap body, MQHttpRequestManager.MQHttpRequestListener listener) {
        MQHttpRequestManager.request(MQHttpRequestManager.MQHttpRequestMethod.POST, url, params, body, listener);
    }

    public void put(String url, HashMap params, HashMap body, MQHttpRequestManager.MQHttpRequestListener listener) {
        MQHttpRequestManager.request(MQHttpRequestManager.MQHttpRequestMethod.PUT, url, params, body, listener);
    }

    // ---- utilities ----

    public MQUtility util() {
        return MQUtility.instance();
    }

    public <A extends MQRecyclerViewAdapter> MQRefreshManager<A> createRefreshManager(
            Class<A> adapterClass, MQElement recycler, MQRefreshManager.MQRefreshListener listener) {
        return createRefreshManager(adapterClass, recycler, 10, listener);
    }

    public <A extends MQRecyclerViewAdapter> MQRefreshManager<A> createRefreshManager(
            Class<A> adapterClass, MQElement recycler, int pageSize, MQRefreshManager.MQRefreshListener listener) {
        return new MQRefreshManager<A>(this, adapterClass, recycler, pageSize, listener);
    }
}
