/*
 * Copies a Cloneable object by reflectively invoking its public no-argument clone method,
 * returning null for null input and throwing CloneNotSupportedException for objects that are not
 * Cloneable.
 */
package app.net.uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectCloner {
    public static <T> T cloneObject(final T obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        final Class<?> objectClass = obj.getClass();
        final Method method;
        try {
            // getMethod sees only public methods, so a class that keeps Object's protected clone
            // ends here as a NoSuchMethodError.
            method = objectClass.getMethod("clone", (Class<?>[]) null);
        } catch (final NoSuchMethodException ex) {
            throw new NoSuchMethodError(ex.getMessage());
        }
        final T result;
        try {
            result = (T) method.invoke(obj, (Object[]) null);
        } catch (final InvocationTargetException iex) {
            final Throwable cause = iex.getCause();
            // Only a CloneNotSupportedException thrown inside clone reaches the caller unwrapped;
            // any other thrown cause becomes an Error.
            if (cause instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) cause;
            } else {
                throw new Error("Unexpected exception", cause);
            }
        } catch (final IllegalAccessException iax) {
            throw new IllegalAccessError(iax.getMessage());
        }
        return result;
    }
}
