// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import annotation.Column;
import m.query.utils.StringUtils;
import m.query.utils.ThreadUtils;

/**
 * Shared helpers ($.util()): text, dates, threads, colours, log, cache, JSON models, URLs, files.
 */
public class MQUtility {

    private static final MQUtility INSTANCE = new MQUtility();

    private final MQDateUtils date = new MQDateUtils();
    private final MQColorUtils color = new MQColorUtils();
    private final MQLogUtils log = new MQLogUtils();
    private final MQCacheUtils cache = new MQCacheUtils();
    private final MQJsonUtils json = new MQJsonUtils();
    private final MQUrlUtils url = new MQUrlUtils();
    private final MQFileUtils file = new MQFileUtils();

    public static MQUtility instance() {
        return INSTANCE;
    }

    public StringUtils str() {
        return StringUtils.instance();
    }

    public ThreadUtils thread() {
        return ThreadUtils.instance();
    }

    public MQDateUtils date() {
        return date;
    }

    public MQColorUtils color() {
        return color;
    }

    public MQLogUtils log() {
        return log;
    }

    public MQCacheUtils cache() {
        return cache;
    }

    public MQJsonUtils json() {
        return json;
    }

    public MQUrlUtils url() {
        return url;
    }

    public MQFileUtils file() {
        return file;
    }

    public static class MQDateUtils {

        public Calendar now() {
            return Calendar.getInstance();
        }

        /** Epoch seconds. */
        public long time() {
            return System.currentTimeMillis() / 1000;
        }

        public String toString(Calendar calendar, String pattern) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
        }
    }

    public static class MQColorUtils {

        /** "#rgb", "#rrggbb" or "#aarrggbb". */
        public int parse(String color) {
            if (color.length() == 4 && color.charAt(0) == '#') {
                StringBuilder sb = new StringBuilder("#");
                for (int i = 1; i < 4; i++) {
                    sb.append(color.charAt(i)).append(color.charAt(i));
                }
                color = sb.toString();
            }
            return Color.parseColor(color);
        }
    }

    public static class MQLogUtils {

        public void debug(Class<?> cls, String message) {
            Log.d(cls.getSimpleName(), String.valueOf(message));
        }
    }

    public static class MQCacheUtils {

        /** Size of the internal and external cache folders, e.g. "0K", "12.5KB", "3.21MB". */
        public String getTotalCacheSize(Context context) {
            long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
            return formatSize(size);
        }

        public void clearAllCache(Context context) {
            clear(context.getCacheDir());
            clear(context.getExternalCacheDir());
        }

        static long size(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            if (file.isFile()) {
                return file.length();
            }
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += size(child);
                }
            }
            return total;
        }

        static void clear(File dir) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    clear(child);
                    child.delete();
                }
            }
        }

        static String formatSize(long bytes) {
            double kb = bytes / 1024.0;
            if (kb < 1) {
                return "0K";
            }
            String[] units = {"KB", "MB", "GB", "TB"};
            double value = kb;
            int unit = 0;
            while (value >= 1024 && unit < units.length - 1) {
                value /= 1024;
                unit++;
            }
            return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                    + units[unit];
        }
    }

    /**
     * Models are filled and written by their @annotation.Column fields (this class and its
     * superclasses): String, int, long, double, float, boolean, nested models and List of either.
     */
    public static class MQJsonUtils {

        public JSONObject parse(String json) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                return null;
            }
        }

        public <T> T parse(Class<T> cls, String json) {
            JSONObject jo = parse(json);
            return jo == null ? null : fill(cls, jo, null);
        }

        public <T> List<T> parseList(Class<T> cls, String json) {
            List<T> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(cls.cast(value(cls, null, array.get(i), null)));
                }
            } catch (Exception e) {
                Log.d("MQJsonUtils", "not a list: " + e);
            }
            return list;
        }

        JSONObject stringify(Object model) {
            JSONObject jo = new JSONObject();
            try {
                for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        Column column = field.getAnnotation(Column.class);
                        if (column == null || jo.has(column.value())) {
                            continue;
                        }
                        field.setAccessible(true);
                        Object v = field.get(model);
                        if (v != null) {
                            jo.put(column.value(), toJson(v));
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return jo;
        }

        private Object toJson(Object v) {
            if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                return v;
            }
            if (v instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) v) {
                    array.put(item == null ? JSONObject.NULL : toJson(item));
                }
                return array;
            }
            return stringify(v);
        }

        private <T> T fill(Class<T> cls, JSONObject jo, Object outer) {
            T model = create(cls, outer);
            try {
                for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        Column column = field.getAnnotation(Column.class);
                        if (column == null || !jo.has(column.value()) || jo.isNull(column.value())) {
                            continue;
                        }
                        field.setAccessible(true);
                        field.set(model, value(field.getType(), field.getGenericType(), jo.get(column.value()), model));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot fill " + cls.getName(), e);
            }
            return model;
        }

        private Object value(Class<?> type, Type generic, Object raw, Object owner) throws JSONException {
            if (type == String.class) {
                return String.valueOf(raw);
            }
            if (type == int.class || type == Integer.class) {
                return raw instanceof Number ? ((Number) raw).intValue() : (int) Double.parseDouble(raw.toString());
            }
            if (type == long.class || type == Long.class) {
                return raw instanceof Number ? ((Number) raw).longValue() : (long) Double.parseDouble(raw.toString());
            }
            if (type == double.class || type == Double.class) {
                return raw instanceof Number ? ((Number) raw).doubleValue() : Double.parseDouble(raw.toString());
            }
            if (type == float.class || type == Float.class) {
                return raw instanceof Number ? ((Number) raw).floatValue() : Float.parseFloat(raw.toString());
            }
            if (type == boolean.class || type == Boolean.class) {
                if (raw instanceof Number) {
                    return ((Number) raw).intValue() != 0;
                }
                String s = raw.toString();
                return "true".equalsIgnoreCase(s) || "1".equals(s);
            }
            if (List.class.isAssignableFrom(type)) {
                JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : new JSONArray(raw.toString());
                Class<?> itemType = Object.class;
                if (generic instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        itemType = (Class<?>) arg;
                    }
                }
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    list.add(item == JSONObject.NULL || itemType == Object.class ? null : value(itemType, null, item, owner));
                }
                return list;
            }
            JSONObject jo = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject(raw.toString());
            return fill(type, jo, owner);
        }

        /**
         * Uses the constructor with the fewest parameters: a manager parameter gets null, the
         * enclosing instance of an inner class gets outer.
         */
        @SuppressWarnings("unchecked")
        private <T> T create(Class<T> cls, Object outer) {
            Constructor<?> best = null;
            for (Constructor<?> ctor : cls.getDeclaredConstructors()) {
                if (best == null || ctor.getParameterTypes().length < best.getParameterTypes().length) {
                    best = ctor;
                }
            }
            try {
                Class<?>[] types = best.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean inner = cls.getEnclosingClass() != null && !Modifier.isStatic(cls.getModifiers());
                for (int i = 0; i < types.length; i++) {
                    if (inner && i == 0 && types[0].isInstance(outer)) {
                        args[i] = outer;
                    } else if (types[i] == boolean.class) {
                        args[i] = false;
                    } else if (types[i].isPrimitive()) {
                        args[i] = 0;
                    }
                }
                best.setAccessible(true);
                return (T) best.newInstance(args);
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + cls.getName(), e);
            }
        }
    }

    public static class MQUrlUtils {

        /** The query parameters of url, decoded. */
        public Map<String, String> params(String url) {
            Map<String, String> params = new LinkedHashMap<>();
            if (url == null) {
                return params;
            }
            int q = url.indexOf('?');
            if (q < 0) {
                return params;
            }
            String query = url.substring(q + 1);
            int hash = query.indexOf('#');
            if (hash >= 0) {
                query = query.substring(0, hash);
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    params.put(key, value);
                }
            }
            return params;
        }

        /** Whether url is an http(s) address. */
        public boolean vaild(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        }
    }

    public static class MQFileUtils {

        /** A file path for a file: or content: uri (null when it has none). */
        public String path(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                return uri.getPath();
            }
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.d("MQFileUtils", "no path for " + uri + ": " + e);
            }
            return null;
        }
    }
}
