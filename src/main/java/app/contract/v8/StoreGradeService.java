/*
 * Declares the v8 coin task calls: daily and new-user lists, completing a task by action string,
 * and the rating task.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Coin tasks (v8).
 */
public interface StoreGradeService {
    void loadDailyTasks(ResponseCallback callback);

    void completeTask(String action, ResponseCallback callback);

    void loadNewUserTasks(ResponseCallback callback);

    void completeRatingTask(ResponseCallback callback);
}
