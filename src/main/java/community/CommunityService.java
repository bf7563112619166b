/*
 * Loads lists for the VIP page through the manager's HTTP GET. Both calls share loadList, which
 * parses the reply and answers through the reply helpers inherited from RequestHelper.
 */
package community;

import app.base.RequestHelper;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.model.ApiResponse;
import app.model.Comment;
import app.model.PayRecord;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

/**
 * VIP buyers' comments and the recent purchases shown on the VIP page (v7).
 */
public class CommunityService extends RequestHelper {

    public CommunityService(MQManager manager) {
        super(manager);
    }

    /**
     * A new instance every call; nothing is shared between them.
     */
    public static CommunityService getInstance(MQManager manager) {
        return new CommunityService(manager);
    }

    public void getComments(ApiCallback callback) {
        loadList(UrlConstants.COMMENTS, Comment.class, callback);
    }

    public void getRemindOrders(ApiCallback callback) {
        loadList(UrlConstants.PAY_RECORDS, PayRecord.class, callback);
    }

    /**
     * clazz is the element type the reply data is parsed into as a list.
     */
    void loadList(String url, final Class clazz, final ApiCallback callback) {
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                // A parsed reply flagged unsuccessful passes the server's message to the callback
                // rather than a list.
                if (response.isSuccess()) {
                    replyObject(callback, response.parseList(clazz));
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A failed request answers with an empty reply and no message.
                replyEmpty(callback);
            }
        });
    }
}
