/*
 * Declares the v7 coin task calls. The rating task has its own method with no key, while
 * completeTask takes the key of any other task.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Coin tasks: the daily and new-user lists, and completing a task.
 */
public interface TaskService {
    void loadDailyTasks(ApiCallback callback);

    void loadNewUserTasks(ApiCallback callback);

    void completeRatingTask(ApiCallback callback);

    void completeTask(String key, ApiCallback callback);
}
