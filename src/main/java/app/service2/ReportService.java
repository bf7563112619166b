/*
 * Loads product lists and orders, and spends coins, for the v7 services. Public lists and order
 * details are plain GETs whose replies are parsed into Product lists or an Order. Spending actions
 * all go through postAction. postAction sends one action parameter with the inherited token post
 * and unwraps two levels of success: the transport result, then the server's own reply carried as
 * its data. Transport failures on plain GETs answer with replyEmpty.
 */
package app.service2;

import java.util.HashMap;

import app.base.RequestHelper;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.CoinService;
import app.model.ApiResponse;
import app.model.Order;
import app.model.Product;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

/**
 * Products, orders and coin spending of the v7 stack (twin of app.account.SocialService).
 */
public class ReportService extends RequestHelper implements CoinService {

    public ReportService(MQManager manager) {
        super(manager);
    }

    // GET of a public list; the data is parsed as a list of clazz
    void loadItems(String url, final Class clazz, final ApiCallback callback) {
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    // A successful reply is parsed as a list and handed to the callback whole.
                    replyObject(callback, response.parseList(clazz));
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

    // token POST of "action"; withOrder replies the Order of the data, otherwise the message
    void postAction(String endpoint, String action, final boolean withOrder, final ApiCallback callback) {
        // The request body is always a single entry whose key is action, whatever the caller's
        // argument names it.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);

        post(endpoint, params, new ApiCallback() {
            @Override
            public void onResult(app.response.v7.ApiResponse rsp) {
                if (rsp.isSuccess()) {
                    // The outer response succeeded only as a request. Its data is the parsed
                    // server reply, which may still refuse.
                    ApiResponse response = rsp.getData(ApiResponse.class);
                    if (!response.isSuccess()) {
                        replyError(callback, response.getMessage());
                    } else if (withOrder) {
                        replyObject(callback, response.parseData(Order.class));
                    } else {
                        replyMessage(callback, response.getMessage());
                    }
                } else {
                    // The outer failure's message is passed on unchanged. It covers cases where
                    // the token request did not go through.
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    @Override
    public void loadRechargeList(ApiCallback callback) {
        loadItems(UrlConstants.LIST, Product.class, callback);
    }

    @Override
    public void loadVipList(ApiCallback callback) {
        loadItems(UrlConstants.CATEGORIES, Product.class, callback);
    }

    @Override
    public void loadMainList(ApiCallback callback) {
        loadItems(UrlConstants.FEED, Product.class, callback);
    }

    @Override
    public void loadExchangeList(ApiCallback callback) {
        loadItems(UrlConstants.SCORE_FEED, Product.class, callback);
    }

    @Override
    public void createOrder(String action, ApiCallback callback) {
        // The order is created on the server, and the reply carries the new Order.
        postAction(UrlConstants.ACTION_REQUEST, action, true, callback);
    }

    @Override
    public void loadOrder(String id, final ApiCallback callback) {
        // The order ID goes into the URL, and the request needs no token.
        String url = manager.util().str().format(UrlConstants.DETAIL, id);
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    replyObject(callback, response.parseData(Order.class));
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

    @Override
    public void exchangeVip(String action, ApiCallback callback) {
        // exchangeVip and exchangeDownloadCoin send the same request to the same endpoint. Only
        // the caller's action value tells them apart.
        postAction(UrlConstants.UPDATE_STATUS, action, false, callback);
    }

    @Override
    public void exchangeDownloadCoin(String action, ApiCallback callback) {
        postAction(UrlConstants.UPDATE_STATUS, action, false, callback);
    }

    @Override
    public void buyResource(String id, ApiCallback callback) {
        // The resource or course ID is sent as the action value. buyResource and unlockCourse
        // share the same endpoint.
        postAction(UrlConstants.REMOVE_ITEM, id, false, callback);
    }

    @Override
    public void unlockCourse(String id, ApiCallback callback) {
        postAction(UrlConstants.REMOVE_ITEM, id, false, callback);
    }
}
