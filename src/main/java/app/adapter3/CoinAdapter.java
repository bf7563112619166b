/*
 * Shows recharge packages and turns a tap into a server order. The tap shows a loading indicator
 * and sends the package's action to the coin service. On success, the response data is read as an
 * Order and its id opens CoinOrderActivity; otherwise the server message is toasted.
 */
package app.adapter3;

import android.widget.ImageView;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.Order;
import app.model.Product;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.ui.BaseActivity;
import app.ui.CoinOrderActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Lists coin recharge packages. Tapping one creates an order on the server and opens the order
 * screen for it.
 */
public class CoinAdapter extends MQRecyclerViewAdapter<CoinAdapter.CoinHolder, Product> {

    public CoinAdapter(MQManager $) {
        super($);
    }

    @Override
    public void onBind(CoinHolder holder, int position, final Product item) {
        // The coin amount gets a leading plus, so 100 appears as +100.
        holder.coinText.text("+" + item.getCoin());
        holder.nameText.text(item.getProductName());
        $.imageRequestManager().load(item.getImage()).into(holder.image.toView(ImageView.class));
        holder.container.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement $el) {
                $.openLoading();
                // A new coin service comes from the factory on every tap, instead of being kept by
                // the adapter.
                AltServiceFactory.create($).coinService().requestAction(item.getAction(), new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        // Closed first, so the indicator goes away whatever the outcome.
                        $.closeLoading();
                        if (response.isSuccess()) {
                            // The success path reads the response data as an Order, and the host
                            // activity must be a BaseActivity.
                            CoinOrderActivity.start($.getActivity(BaseActivity.class), response.getData(Order.class).getOrderId());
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

    public static class CoinHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_weixin)
        ElementRef nameText;
        @MQBindElement(R.id.tv_duration)
        ElementRef coinText;
        @MQBindElement(R.id.iv_lesson_detail_collect)
        ElementRef image;
        @MQBindElement(R.id.rl_ad_container)
        ElementRef container;

        public CoinHolder(android.view.View view) {
            super(view);
        }
    }
}
