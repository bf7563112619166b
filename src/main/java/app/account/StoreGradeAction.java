/*
 * Loads mission lists and marks missions complete through the helper's get, whose response wraps
 * an ApiResponse. The daily and new-user lists call loadGrades with types 1 and 3. loadGrades
 * fills the task-list URL, checks both layers of success, and drops the store_grade mission unless
 * the current config reports app store review. completeTask and completeRatingTask share one
 * update request, and its server message becomes the reply on success.
 */
package app.account;

import java.util.List;

import m.query.main.MQManager;

import app.api.ApiEndpoints;
import app.model.ApiResponse;
import app.model.AppConfig;
import app.model.Mission;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.callback.v8.ResponseCallback;
import app.response.v8.Response;
import app.contract.v8.StoreGradeService;

public class StoreGradeAction extends AltRequestHelper implements StoreGradeService {

    public StoreGradeAction(MQManager mq) {
        super(mq);
    }

    void loadGrades(int gradeType, final ResponseCallback _callback) {
        String url = manager.util().str().format(ApiEndpoints.TASK_LIST_URL, gradeType);
        get(url, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    // Two layers are checked: the outer response for the request itself, and the
                    // inner ApiResponse for the server's own success flag. Each failure replies
                    // with its own message.
                    ApiResponse apiResponse = response.getData(ApiResponse.class);
                    if (apiResponse.isSuccess()) {
                        List<Mission> gradeList = apiResponse.parseList(Mission.class);
                        // Uses the config appSettings already holds, without loading it; when
                        // there is none, the store_grade mission is removed.
                        AppConfig config = AltServiceFactory.create(manager).appSettings().getConfig();
                        // the "store_grade" mission is only listed during app store review
                        if (config == null || !config.isAppStoreReview()) {
                            // The loop keeps scanning after a match, so with several store_grade
                            // missions only the last one found is removed.
                            Mission find = null;
                            for (Mission mission : gradeList) {
                                if (mission.getAction().equals("store_grade")) {
                                    find = mission;
                                }
                            }
                            if (find != null) {
                                // Removes from the parsed list itself just before it is replied.
                                gradeList.remove(find);
                            }
                        }
                        replyObject(_callback, gradeList);
                    } else {
                        replyError(_callback, apiResponse.getMessage());
                    }
                } else {
                    replyError(_callback, response.getMessage());
                }
            }
        });
    }

    @Override
    public void loadDailyTasks(final ResponseCallback _callback) {
        loadGrades(1, _callback);
    }

    @Override
    public void completeTask(String action, final ResponseCallback _callback) {
        // action is inserted into the update URL as given; completeRatingTask passes "store_grade".
        String url = manager.util().str().format(ApiEndpoints.COMPLETE_TASK_URL, action);
        get(url, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    ApiResponse apiResponse = response.getData(ApiResponse.class);
                    if (apiResponse.isSuccess()) {
                        // The server's message is the success reply; no data object is passed on.
                        replyMessage(_callback, apiResponse.getMessage());
                    } else {
                        replyError(_callback, apiResponse.getMessage());
                    }
                } else {
                    replyError(_callback, response.getMessage());
                }
            }
        });
    }

    @Override
    public void loadNewUserTasks(final ResponseCallback _callback) {
        loadGrades(3, _callback);
    }

    @Override
    public void completeRatingTask(final ResponseCallback _callback) {
        completeTask("store_grade", _callback);
    }

}
