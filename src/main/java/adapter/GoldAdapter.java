/*
 * Shows each reward with its name, coin cost and image, and wires the row button to a
 * confirm-then-spend flow. A tap opens a confirm dialog, and accepting it shows a loading
 * indicator and sends the reward's action to the coin service. The result callback hides the
 * indicator, reloads the exchange page's coin info on success when that page hosts the list, and
 * toasts the server message. One coin service is built in the constructor and shared by every row.
 */
package adapter;

import android.widget.ImageView;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.contract.v8.PaymentService;
import app.element.ElementRef;
import app.model.Reward;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.ui.CoinExchangeActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import m.query.module.alert.MQAlert;

/**
 * Lists rewards bought with coins (VIP days or 资源币). Tapping a row's button asks first, then
 * spends the coins and refreshes the coin info of the exchange page.
 */
public class GoldAdapter extends MQRecyclerViewAdapter<GoldAdapter.GoldHolder, Reward> {

    /**
     * true for the VIP list, false for the 资源币 list; both are exchanged the same way.
     */
    boolean needConfirm;
    /**
     * Built once per adapter from the factory and reused by the exchange request of every row.
     */
    PaymentService payService;

    public GoldAdapter(MQManager $, boolean needConfirm) {
        super($);
        this.needConfirm = needConfirm;
        this.payService = AltServiceFactory.create($).coinService();
    }

    @Override
    public void onBind(GoldHolder holder, int position, final Reward item) {
        holder.nameText.text(item.getRewardName());
        holder.coinText.text("消耗金币 " + item.getCoin());
        $.imageRequestManager().load(item.getImage()).into(holder.image.toView(ImageView.class));
        // The listener is set again on each bind and captures the final item, so a recycled row
        // always spends coins on the reward it now shows.
        holder.changeButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement $el) {
                // Math.abs keeps the prompt positive whatever the sign of the stored cost: a coin
                // value of -50 or 50 both read as 50.
                $.confirm("确定要消耗" + Math.abs(item.getCoin()) + "金币，" + item.getRewardName() + "吗？",
                        new MQAlert.MQOnClickListener() {
                            @Override
                            public void onClick() {
                                $.openLoading();
                                payService.updateStatus(item.getAction(), new ResponseCallback() {
                                    @Override
                                    public void onResult(Response response) {
                                        // The indicator is closed before anything else, so it is
                                        // dismissed on failure as well as success.
                                        $.closeLoading();
                                        // The reload needs both a success and a
                                        // CoinExchangeActivity host. In any other host the
                                        // exchange still happens, but nothing on screen is
                                        // refreshed.
                                        if (response.isSuccess() && $.getActivity() instanceof CoinExchangeActivity) {
                                            $.getActivity(CoinExchangeActivity.class).reloadGoldInfo();
                                        }
                                        // The server message is shown whether the exchange
                                        // succeeded or not.
                                        $.toast(response.getMessage());
                                    }
                                });
                            }
                        }, new MQAlert.MQOnClickListener() {
                            // Cancelling sends no request and leaves the row unchanged.
                            @Override
                            public void onClick() {
                            }
                        });
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_article_list_big;
    }

    public static class GoldHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_privacy)
        ElementRef nameText;
        @MQBindElement(R.id.tv_item_name)
        ElementRef coinText;
        @MQBindElement(R.id.btn_change)
        ElementRef changeButton;
        @MQBindElement(R.id.iv_check)
        ElementRef image;

        public GoldHolder(android.view.View view) {
            super(view);
        }
    }
}
