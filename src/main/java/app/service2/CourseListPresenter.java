/*
 * Fetches the list of course banners and trims it by the user's config. loadBanners passes list
 * type 3 to loadCourses, which builds the URL and may reply twice. It first replies from a locally
 * stored copy of an earlier response, if there is one. It then replies again from the server. Each
 * list goes through filterCourses, which fetches AppConfig asynchronously before it calls
 * replyObject.
 */
package app.service2;

import java.util.ArrayList;
import java.util.List;

import app.privacy.api.v7.AppSettings;
import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.CourseListContract;
import app.model.BannerInfo;
import app.model.AppConfig;
import app.response.v7.ApiResponse;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class CourseListPresenter extends RequestHelper implements CourseListContract {
    public CourseListPresenter(MQManager mq) {
        super(mq);
    }

    @Override
    public void loadBanners(ApiCallback callback) {
        // 3 is the list type filled into BANNERS_URL.
        this.loadCourses(3, callback);
    }

    /**
     * 过滤可用课程
     * VIP用户不显示vip和task标签的课程
     * yhvip标签的课程只对非VIP且有yhvip资格的用户显示
     * @param courses 课程列表
     * @param callback 要返回的信息
     */
    void filterCourses(final List<BannerInfo> courses, final ApiCallback callback) {
        AppSettings auth = ServiceFactory.create(this.manager).appSettings();
        // The config arrives asynchronously, so the filtered list is replied from inside this
        // callback, not from filterCourses itself.
        auth.fetchConfig(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    AppConfig user = response.toObject(AppConfig.class);
                    if (user != null) {
                        // 返回可用的课程列表
                        List<BannerInfo> list = new ArrayList<>();
                        for (BannerInfo info : courses) {
                            // 如果是vip，且info的标签为vip和task就跳过
                            if ((user.isReview() && (info.getUrl().equals("vip") || info.getUrl().equals("task")))  ||
                                    ((user.isReview() || !user.isYhVip()) && info.getUrl().equals("yhvip"))) {
                                continue;
                            }
                            list.add(info);
                        }
                        replyObject(callback, list);
                        return;
                    }
                }
                // A failed config fetch or a null config replies the unfiltered list rather than
                // an error.
                replyObject(callback, courses);
            }
        });
    }

    /**
     * 通用课程列表获取
     * @param target 列表类型
     * @param callback 通用回调
     */
    void loadCourses(int target, final ApiCallback callback) {
        final String url = manager.util().str().format(UrlConstants.BANNERS_URL, target);

        // 尝试获取本地显示
        String val = this.manager.prop(url, String.class);
        if (this.manager.util().str().isNotBlank(val)) {
            app.model.ApiResponse r = app.model.ApiResponse.parse(this.manager, val);
            if (r.isSuccess()) {
                List<BannerInfo> banners = r.parseList(BannerInfo.class);
                filterCourses(banners, callback);
            }
        }

        // 直接在服务器获取
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                app.model.ApiResponse r = app.model.ApiResponse.parse(manager, result.getResult());
                if(r.isSuccess()) {
                    // 先保存到本地
                    manager.prop(url, result.getResult());
                    List<BannerInfo> banners = r.parseList(BannerInfo.class);
                    filterCourses(banners, callback);
                } else {
                    replyError(callback, r.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A transport failure replies empty even when a stored copy was already delivered
                // above.
                replyEmpty(callback);
            }
        });
    }
}
