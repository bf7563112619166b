/*
 * Loads the home banner list from a cache, then from the network, and filters it against the app
 * config before replying. loadHomeBanners fixes the position at 14. loadItems builds the URL and
 * replies from the property cache when a successful cached body exists. It then requests the URL
 * and refreshes that cache on success. Each list, cached or fresh, passes through
 * loadFilteredItems, which fetches the config again, so one loadItems call can reach the callback
 * twice.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;

import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

import app.api.ApiEndpoints;
import app.model.ApiResponse;
import app.model.AppConfig;
import app.model.BannerInfo;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.callback.v8.ResponseCallback;
import app.response.v8.Response;
import app.contract.v8.ItemListService;

public class ItemListAction extends AltRequestHelper implements ItemListService {

    public ItemListAction(MQManager mq) {
        super(mq);
    }

    // while under review, the "vip" and "task" items are hidden
    void loadFilteredItems(final List<BannerInfo> itemList, final ResponseCallback callback) {
        // The config is fetched for each list, so whether filtering applies is decided per reply,
        // not once per loadItems call.
        AltServiceFactory.create(manager).appSettings().fetchConfig(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    AppConfig config = response.getData(AppConfig.class);
                    if (config != null && config.isReview()) {
                        // Builds a copy rather than editing itemList, so the caller's list is left
                        // unchanged; e.g. [home, vip, task, news] becomes [home, news].
                        List<BannerInfo> filteredList = new ArrayList<>();
                        for (BannerInfo item : itemList) {
                            if (!item.getUrl().equals("vip") && !item.getUrl().equals("task")) {
                                filteredList.add(item);
                            }
                        }
                        replyObject(callback, filteredList);
                        return;
                    }
                }
                // Reached when the config request fails, returns no config, or review is off; the
                // list is then passed through unfiltered.
                replyObject(callback, itemList);
            }
        });
    }

    // replies with the cached list first, then with the fresh one
    void loadItems(int position, final ResponseCallback callback) {
        final String url = manager.util().str().format(ApiEndpoints.BANNER_LIST_URL, position);
        // The URL doubles as the property key, so each position keeps its own cached body, which
        // the success branch below writes.
        String cached = manager.prop(url, String.class);
        if (manager.util().str().isNotBlank(cached)) {
            ApiResponse response = ApiResponse.parse(manager, cached);
            // A cached body that does not parse as success is skipped silently, and only the
            // network reply is sent.
            if (response.isSuccess()) {
                loadFilteredItems(response.parseList(BannerInfo.class), callback);
            }
        }
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    // Only successful bodies are stored, so an error reply never replaces a good
                    // cached list.
                    manager.prop(url, result.getResult());
                    loadFilteredItems(response.parseList(BannerInfo.class), callback);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A transport failure yields an empty reply, which may follow a cached list
                // already sent.
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void loadHomeBanners(ResponseCallback callback) {
        loadItems(14, callback);
    }

}
