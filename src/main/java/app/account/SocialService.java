/*
 * Wraps the shop and social endpoints: it loads categories, lists, feeds and details, and posts
 * "action" values that return either an Order or just a message. postActionForData and
 * postActionForResult share the action-posting flow: the first parses the data as an Order, the
 * second replies with the server message only. GET loads parse the raw body with
 * ApiResponse.parse. POSTs go through the inherited post helper, whose successful Response carries
 * an ApiResponse that must be checked again. likePost asks the account service to make sure a user
 * is logged in first, which may open the login screen.
 */
package app.account;

import java.util.HashMap;

import app.api.ApiEndpoints;
import app.callback.v8.ResponseCallback;
import app.model.ApiResponse;
import app.model.Order;
import app.model.Product;
import app.model.Reward;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class SocialService extends AltRequestHelper implements app.contract.v8.PaymentService {
    public SocialService(MQManager manager) {
        super(manager);
    }

    /**
     * There are two levels of checks, transport (rsp) and server (response), and a failure at
     * either level replies with that level's message. The parameter order is action, then
     * endpoint, the reverse of postActionForResult.
     */
    private void postActionForData(String action, String endpoint, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);

        post(endpoint, params, new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    ApiResponse response = rsp.getObject(ApiResponse.class);

                    if (response.isSuccess()) {
                        Order order = response.parseData(Order.class);
                        replyObject(callback, order);
                        return;
                    } else {
                        replyError(callback, response.getMessage());
                    }
                } else {
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    /**
     * Takes the endpoint first, then the action; success replies with only the server message and
     * no data is parsed.
     */
    void postActionForResult(String endpoint, String action, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);

        post(endpoint, params, new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    ApiResponse response = rsp.getObject(ApiResponse.class);

                    if (response.isSuccess()) {
                        replyMessage(callback, response.getMessage());
                    } else replyError(callback, response.getMessage());
                }

                else replyError(callback, rsp.getMessage());
            }
        });
    }

    @Override
    public void loadCategories(ResponseCallback callback) {
        manager.get(ApiEndpoints.CATEGORIES, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                // Parsing and replying are handed to ApiResponse.deliver, with Product as the
                // target type and this service as the one that replies.
                response.deliver(SocialService.this, Product.class, callback);
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void loadActionData(String action, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);

        // The same two-level flow as postActionForData, written out against the ACTION_DATA
        // endpoint.
        post(ApiEndpoints.ACTION_DATA, params, new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    ApiResponse response = rsp.getObject(ApiResponse.class);

                    if (response.isSuccess()) {
                        Order order = response.parseData(Order.class);
                        replyObject(callback, order);
                    } else {
                        replyError(callback, response.getMessage());
                    }
                } else {
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    @Override
    public void loadList(ResponseCallback callback) {
        manager.get(ApiEndpoints.LIST, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                response.deliver(SocialService.this, Product.class, callback);
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void updateStatus(String action, ResponseCallback callback) {
        postActionForResult(ApiEndpoints.UPDATE_STATUS, action, callback);
    }

    @Override
    public void requestAction(String action, ResponseCallback callback) {
        postActionForData(action, ApiEndpoints.ACTION_REQUEST, callback);
    }

    @Override
    public void likePost(String post_id, ResponseCallback callback) {
        // If the user is not logged in, ensureLoggedIn has already opened the login screen and
        // shown a toast, and the callback still receives an error.
        if (AltServiceFactory.create(manager).accountService().ensureLoggedIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", post_id);

            post(ApiEndpoints.LIKE_POST, params, new ResponseCallback() {
                @Override
                public void onResult(Response rsp) {
                    if (rsp.isSuccess()) {
                        ApiResponse response = rsp.getObject(ApiResponse.class);

                        if (response.isSuccess()) {
                            replyNull(callback);
                        } else {
                            replyError(callback, response.getMessage());
                        }
                    } else {
                        // A transport failure replies empty here, unlike the other POST paths,
                        // which pass on rsp's message.
                        replyEmpty(callback);
                    }
                }
            });
        } else {
            replyError(callback, "请先登陆");
        }
    }

    @Override
    public void loadFeed(ResponseCallback callback) {
        manager.get(ApiEndpoints.FEED, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                // Same as loadList, but the data is delivered as Reward.
                response.deliver(SocialService.this, Reward.class, callback);
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    // coins → 资源币 exchange list
    @Override
    public void loadScoreFeed(ResponseCallback callback) {
        manager.get(ApiEndpoints.SCORE_FEED, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                // Uses the same Reward delivery as loadFeed, against the SCORE_FEED endpoint.
                response.deliver(SocialService.this, Reward.class, callback);
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void removeItem(String action, ResponseCallback callback) {
        postActionForResult(ApiEndpoints.REMOVE_ITEM, action, callback);
    }

    @Override
    public void loadDetail(String id, ResponseCallback callback) {
        // The id is formatted into the URL, and the data is parsed as a single Order.
        String endpoint = manager.util().str().format(ApiEndpoints.DETAIL, id);
        manager.get(endpoint, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    Order data = response.parseData(Order.class);
                    replyObject(callback, data);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }
}
