/*
 * Builds v8 service objects around one MQManager. create stores the manager, and every accessor
 * returns a new instance on each call, so nothing is cached or shared. Callers see only the
 * interface types, so the class behind an accessor can be changed here alone.
 * AltRequestHelper.request uses accountService for the token lookup that comes before each
 * request.
 */
package app.request.alt;

import m.query.main.MQManager;

import app.account.ContactSupport;
import app.account.ConfigLoader;
import app.account.FavoriteManager;
import app.account.ItemListAction;
import app.account.PlatformLogin;
import app.account.ServerApi;
import app.account.ShareAction;
import app.account.SocialService;
import app.account.StoreGradeAction;
import app.account.StubFeature;
import app.account.VisitTracker;
import app.account.WebLoginAction;
import app.privacy.v8.AuthStore;
import app.privacy.v8.PrivacyManager;
import app.privacy.v8.WebBridge;

import app.privacy.api.v8.AppConfig;
import app.privacy.api.v8.AuthStoreApi;

import app.contract.v8.AccountService;
import app.contract.v8.AdManager;
import app.contract.v8.ArticleService;
import app.contract.v8.CollectService;
import app.contract.v8.ItemListService;
import app.contract.v8.LoginService;
import app.contract.v8.PaymentService;
import app.contract.v8.ShareService;
import app.contract.v8.StatsTracker;
import app.contract.v8.StoreGradeService;
import app.contract.v8.SupportApi;
import app.contract.v8.SwitchApi;
import app.contract.v8.WebLoginService;

/**
 * 网络请求工厂
 */
public class AltServiceFactory {

    /**
     * Null in a factory built with new rather than create.
     */
    MQManager manager;

    /**
     * Each call returns a separate factory.
     */
    public static AltServiceFactory create(MQManager manager) {
        AltServiceFactory factory = new AltServiceFactory();
        factory.manager = manager;
        return factory;
    }

    public AppConfig appSettings() {
        return new PrivacyManager(manager);
    }

    public AuthStoreApi authStore() {
        return new AuthStore(manager);
    }

    public ArticleService articleService() {
        return new ServerApi(manager);
    }

    public CollectService collectService() {
        return new FavoriteManager(manager);
    }

    public SupportApi contactService() {
        return new ContactSupport(manager);
    }

    public AdManager adManager() {
        return new StubFeature(manager);
    }

    /**
     * Returns the concrete class rather than an interface, unlike the rest.
     */
    public WebBridge webBridge() {
        return new WebBridge(manager);
    }

    public SwitchApi courseService() {
        return new ConfigLoader(manager);
    }

    public ShareService shareService() {
        return new ShareAction(manager);
    }

    public WebLoginService resourceService() {
        return new WebLoginAction(manager);
    }

    public ItemListService courseListService() {
        return new ItemListAction(manager);
    }

    public StoreGradeService taskService() {
        return new StoreGradeAction(manager);
    }

    public LoginService platformLoginService() {
        return new PlatformLogin(manager);
    }

    public StatsTracker statService() {
        return new VisitTracker(manager);
    }

    /**
     * Fully qualified because the app.contract.v8 AccountService interface is imported under the
     * same simple name; this implementation supplies requestToken for AltRequestHelper.
     */
    public AccountService accountService() {
        return new app.account.AccountService(manager);
    }

    public PaymentService coinService() {
        return new SocialService(manager);
    }
}
