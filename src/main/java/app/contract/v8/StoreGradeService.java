package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Coin tasks (v8).
 */
public interface StoreGradeService {
    void loadGradeList(ResponseCallback callback);

    void updateGrade(String action, ResponseCallback callback);

    void loadUserGrade(ResponseCallback callback);

    void updateStoreGrade(ResponseCallback callback);
}
