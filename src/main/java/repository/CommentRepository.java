/*
 * Loads VIP page lists through the manager's HTTP GET. Both calls share loadList, which parses the
 * reply and lets ApiResponse.deliver answer the callback through this helper.
 */
package repository;

import app.api.ApiEndpoints;
import app.callback.v8.ResponseCallback;
import app.model.ApiResponse;
import app.model.Comment;
import app.model.PayRecord;
import app.request.alt.AltRequestHelper;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

/**
 * VIP buyers' comments and the recent pay records shown on the VIP page (v8).
 */
public class CommentRepository extends AltRequestHelper {

    public CommentRepository(MQManager manager) {
        super(manager);
    }

    /**
     * A new instance every call.
     */
    public static CommentRepository create(MQManager manager) {
        return new CommentRepository(manager);
    }

    public void loadComments(ResponseCallback callback) {
        loadList(ApiEndpoints.COMMENTS, Comment.class, callback);
    }

    public void loadPayRecords(ResponseCallback callback) {
        loadList(ApiEndpoints.PAY_RECORDS, PayRecord.class, callback);
    }

    void loadList(String url, final Class clazz, final ResponseCallback callback) {
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                // Success and server-side errors are both handled by deliver, with clazz as the
                // list element type.
                response.deliver(CommentRepository.this, clazz, callback);
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A failed request answers with an empty reply.
                replyEmpty(callback);
            }
        });
    }
}
