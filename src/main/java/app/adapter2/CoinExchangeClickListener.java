/*
 * Handles a tap on an exchange row. It records a click statistic keyed by the product's action
 * string, asks the user to confirm spending the coins, then calls the adapter's shared CoinService
 * and shows the server's message. The adapter's needConfirm flag picks exchangeVip or
 * exchangeDownloadCoin, and only the exchangeVip path records success statistics. After a
 * successful exchange, the coin balance on the host screen is reloaded when that screen is a
 * CoinExchangeActivity.
 */
package app.adapter2;

import app.activity.CoinExchangeActivity;
import app.base.ServiceFactory;
import app.model.Product;
import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;

import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;

class CoinExchangeClickListener implements MQElement.MQOnClickListener {

    /**
     * Keeps the adapter itself so that its manager, flag and service are read at click time
     * instead of being copied at bind time.
     */
    final CoinExchangeAdapter adapter;
    final Product item;

    CoinExchangeClickListener(CoinExchangeAdapter adapter, Product item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(MQElement $el) {
        // Each action string is checked on its own, without else. Because the compared literals
        // are distinct, at most one event fires. An action not listed records nothing and still
        // goes on to the exchange. getAction() must not be null, since equals is called on it.
        if (item.getAction().equals("buy_vip_7")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("601", "点击兑换VIP7天");
        }

        if (item.getAction().equals("buy_vip_30")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("602", "点击兑换VIP1个月");
        }

        if (item.getAction().equals("buy_vip_90")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("603", "点击兑换VIP3个月");
        }

        if (item.getAction().equals("buy_vip_365")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("604", "点击兑换VIP1年");
        }

        if (item.getAction().equals("download_coin_1")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("609", "点击兑换1个下载币");
        }

        if (item.getAction().equals("download_coin_6")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("610", "点击兑换6个下载币");
        }

        if (item.getAction().equals("download_coin_13")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("611", "点击兑换13个下载币");
        }

        if (item.getAction().equals("download_coin_30")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("612", "点击兑换30个下载币");
        }

        if (item.getAction().equals("download_coin_50")) {
            ServiceFactory.create(adapter.$).statService().trackEvent("613", "点击兑换50个下载币");
        }

        // Local alias used only for the confirm dialog; the callbacks below go through adapter.$
        // instead.
        MQManager $ = adapter.$;

        if (adapter.needConfirm) {
            // Math.abs keeps the shown cost positive whatever the sign of getCoin(): both -50 and
            // 50 display as 50.
            $.confirm("确定要消耗" + Math.abs(item.getCoin()) + "金币，" + item.getProductName() + "吗？",
                    new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            // The loading indicator stays open until the callback runs, and the
                            // callback closes it on both success and failure.
                            adapter.$.openLoading();
                            adapter.payService.exchangeVip(item.getAction(), new ApiCallback() {
                                @Override
                                public void onResult(ApiResponse response) {
                                    adapter.$.closeLoading();
                                    if (response.isSuccess()) {
                                        // Success events are recorded only here, inside the
                                        // exchangeVip path, using the same action-to-event pairing
                                        // as the click events above.
                                        if (item.getAction().equals("buy_vip_7")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("605", "成功兑换VIP7天");
                                        }

                                        if (item.getAction().equals("buy_vip_30")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("606", "成功兑换VIP1个月");
                                        }

                                        if (item.getAction().equals("buy_vip_90")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("607", "成功兑换VIP3个月");
                                        }

                                        if (item.getAction().equals("buy_vip_365")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("608", "成功兑换VIP1年");
                                        }

                                        if (item.getAction().equals("download_coin_1")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("614", "成功兑换1个下载币");
                                        }

                                        if (item.getAction().equals("download_coin_6")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("615", "成功兑换6个下载币");
                                        }

                                        if (item.getAction().equals("download_coin_13")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("616", "成功兑换13个下载币");
                                        }

                                        if (item.getAction().equals("download_coin_30")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("617", "成功兑换30个下载币");
                                        }

                                        if (item.getAction().equals("download_coin_50")) {
                                            ServiceFactory.create(adapter.$).statService().trackEvent("618", "成功兑换50个下载币");
                                        }

                                        // The type check lets this listener work on other screens
                                        // too; there the exchange still succeeds, but no balance
                                        // reload happens.
                                        if (adapter.$.getActivity() instanceof CoinExchangeActivity)
                                            adapter.$.getActivity(CoinExchangeActivity.class).reloadGoldInfo();
                                    }

                                    // The server message is shown whether the exchange succeeded
                                    // or failed.
                                    adapter.$.toast(response.getMessage());
                                }
                            });
                        }
                    }, new MQAlert.MQOnClickListener() {
                        // Cancel does nothing beyond closing the dialog, so no loading indicator
                        // or request starts.
                        @Override
                        public void onClick() {
                        }
                    });
        } else {
            // Same prompt text as the other branch; only the service call differs.
            $.confirm("确定要消耗" + Math.abs(item.getCoin()) + "金币，" + item.getProductName() + "吗？",
                    new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            adapter.$.openLoading();
                            // This path records no success statistics.
                            adapter.payService.exchangeDownloadCoin(item.getAction(), new ApiCallback() {
                                @Override
                                public void onResult(ApiResponse response) {
                                    adapter.$.closeLoading();
                                    if (response.isSuccess()) {
                                        if (adapter.$.getActivity() instanceof CoinExchangeActivity)
                                            adapter.$.getActivity(CoinExchangeActivity.class).reloadGoldInfo();
                                    }

                                    adapter.$.toast(response.getMessage());
                                }
                            });
                        }
                    }, new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
        }
    }
}
