/*
 * Updates by a cid string or loads by chapter and page number, each with a ResultCallback.
 */
package app.callback;

import app.listener.ResultCallback;

public interface ListCallback {
    void onUpdate(String cid, ResultCallback callback);

    void onLoaded(int chapterNo, int pageNo, ResultCallback callback);
}
