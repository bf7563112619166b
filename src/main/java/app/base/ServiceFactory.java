/*
 * Hands out service objects bound to one MQManager. create stores the manager, and each accessor
 * builds a new implementation around it on every call, so nothing is cached or shared between
 * calls. Callers get the interface types shown, so the classes behind them can be swapped here
 * alone. RequestHelper.request relies on accountService for the token lookup that precedes each
 * request.
 */
package app.base;

import m.query.main.MQManager;

import app.privacy.v7.AuthStore;
import app.privacy.v7.PrivacyManager;
import app.privacy.v7.WebBridge;
import app.service2.ConfigService;
import app.service2.CourseListPresenter;
import app.service2.ContactService;
import app.service2.DefaultFlagService;
import app.service2.FavoriteService;
import app.service2.FeatureToggleService;
import app.service2.ListPresenter;
import app.service2.ReportService;
import app.service2.ShareLinkPresenter;
import app.service2.SharePresenter;
import app.service2.StatService;
import app.service2.StoreGradePresenter;
import app.service2.ThirdPartyLoginPresenter;

import app.privacy.api.v7.AppSettings;
import app.privacy.api.v7.AuthStoreApi;

import app.contract.v7.ApiService;
import app.contract.v7.AuthRepository;
import app.contract.v7.CoinService;
import app.contract.v7.CollectService;
import app.contract.v7.ContactContract;
import app.contract.v7.CourseListContract;
import app.contract.v7.FlagContract;
import app.contract.v7.LoginPresenter;
import app.contract.v7.ShareContract;
import app.contract.v7.ShareLinkContract;
import app.contract.v7.StatContract;
import app.contract.v7.TaskService;
import app.contract.v7.ToggleContract;

/**
 * 网络请求工厂
 */
public class ServiceFactory {

    /**
     * A factory made with new instead of create has a null manager.
     */
    MQManager manager;

    /**
     * Static entry point; it makes a new factory per call, so two calls never share state.
     */
    public static ServiceFactory create(MQManager manager) {
        ServiceFactory factory = new ServiceFactory();
        factory.manager = manager;
        return factory;
    }

    public AppSettings appSettings() {
        return new PrivacyManager(manager);
    }

    public AuthStoreApi authStore() {
        return new AuthStore(manager);
    }

    public ApiService articleService() {
        return new ConfigService(manager);
    }

    public CollectService collectService() {
        return new FavoriteService(manager);
    }

    public ContactContract contactService() {
        return new ContactService(manager);
    }

    public FlagContract adManager() {
        return new DefaultFlagService(manager);
    }

    /**
     * Unlike the other accessors, this returns the concrete class rather than an interface.
     */
    public WebBridge webBridge() {
        return new WebBridge(manager);
    }

    public ToggleContract courseService() {
        return new FeatureToggleService(manager);
    }

    public ShareContract shareService() {
        return new SharePresenter(manager);
    }

    public ShareLinkContract resourceService() {
        return new ShareLinkPresenter(manager);
    }

    public CourseListContract courseListService() {
        return new CourseListPresenter(manager);
    }

    public TaskService taskService() {
        return new StoreGradePresenter(manager);
    }

    public AuthRepository platformLoginService() {
        return new ThirdPartyLoginPresenter(manager);
    }

    public StatContract statService() {
        return new StatService(manager);
    }

    /**
     * The returned ListPresenter supplies requestToken for RequestHelper; method names here need
     * not match the class behind them, so go by the return type.
     */
    public LoginPresenter accountService() {
        return new ListPresenter(manager);
    }

    public CoinService coinService() {
        return new ReportService(manager);
    }
}
