/*
 * Shows coin recharge products as rows with the coin amount, name and image. Tapping a row records
 * a click statistic for known action strings. It then asks CoinService to create an order for that
 * action while a loading indicator shows. On success it opens CoinOrderActivity with the new order
 * id; on failure it shows the server's message.
 */
package app.adapter2;

import android.widget.ImageView;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.activity.BaseActivity;
import app.activity.CoinOrderActivity;
import app.base.ServiceFactory;
import app.model.Order;
import app.model.Product;
import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.element.ViewElement;

public class RechargeAdapter extends MQRecyclerViewAdapter<RechargeAdapter.RechargeHolder, Product> {

    public RechargeAdapter(MQManager $) {
        super($);
    }

    @Override
    public void onBind(RechargeHolder holder, int position, final Product item) {
        // Prefixed with a plus sign, so 60 coins displays as "+60".
        holder.coinText.text("+"+item.getCoin());
        holder.nameText.text(item.getProductName());

        // The ImageView is resolved once per bind and then used for the image load.
        ImageView imageView = holder.productImage.toView(ImageView.class);

        $.imageRequestManager().load(item.getImage()).into(imageView);

        // The whole row is the tap target, and the new listener replaces any listener left on a
        // recycled holder.
        holder.itemLayout.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick( MQElement $el) {
                // Each action is checked on its own. An action outside these five records no event
                // but still creates an order. getAction() must not be null.
                if (item.getAction().equals("recharge_gold_6")) {
                    ServiceFactory.create($).statService().trackEvent("702", "点击充值6元");
                }

                if (item.getAction().equals("recharge_gold_12")) {
                    ServiceFactory.create($).statService().trackEvent("703", "点击充值12元");
                }

                if (item.getAction().equals("recharge_gold_18")) {
                    ServiceFactory.create($).statService().trackEvent("704", "点击充值18元");
                }

                if (item.getAction().equals("recharge_gold_25")) {
                    ServiceFactory.create($).statService().trackEvent("705", "点击充值25元");
                }

                if (item.getAction().equals("recharge_gold_30")) {
                    ServiceFactory.create($).statService().trackEvent("706", "点击充值30元");
                }

                // The loading indicator is closed in the callback on both outcomes.
                $.openLoading();
                // A new service object is obtained from ServiceFactory on each tap instead of
                // being kept in a field.
                ServiceFactory.create($).coinService().createOrder(item.getAction(), new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        $.closeLoading();
                        if (response.isSuccess()) {
                            // On success the host must be a BaseActivity, and the order id from
                            // the response data is handed to CoinOrderActivity. Only failures show
                            // a toast.
                            CoinOrderActivity.launch($.getActivity(BaseActivity.class), response.getData(Order.class).getOrderId());
                        } else {
                            $.toast(response.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_coin_change;
    }

    public static class RechargeHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_weixin)
        ViewElement nameText;
        @MQBindElement(R.id.tv_duration)
        ViewElement coinText;
        @MQBindElement(R.id.iv_lesson_detail_collect)
        ViewElement productImage;
        @MQBindElement(R.id.rl_ad_container)
        ViewElement itemLayout;

        protected RechargeHolder() {
            super(null);
        }
    }
}
