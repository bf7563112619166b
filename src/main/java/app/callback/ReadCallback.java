/*
 * Reading navigation: previous, next and back, plus reading a cid, each reported through a
 * ResultCallback.
 */
package app.callback;

import app.listener.ResultCallback;

public interface ReadCallback {
    void onPrevious(ResultCallback callback);

    void onRead(String cid, ResultCallback callback);

    void onNext(ResultCallback callback);

    void onBack(ResultCallback callback);
}
