/*
 * Shows exchangeable products as rows in a recycler list, filling in the name, coin cost,
 * description and image of each Product. Each row's button gets a CoinExchangeClickListener built
 * from this adapter and the row's item. That listener reads the adapter's manager, needConfirm
 * flag and payService when it is tapped, so these fields are package-visible rather than private.
 */
package app.adapter2;

import android.widget.ImageView;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.base.ServiceFactory;
import app.model.Product;
import app.contract.v7.CoinService;
import app.element.ViewElement;

public class CoinExchangeAdapter extends MQRecyclerViewAdapter<CoinExchangeAdapter.CoinExchangeHolder, Product> {

    /**
     * Decides which exchange call the click listener makes: true uses exchangeVip and false uses
     * exchangeDownloadCoin. Both paths still show a confirmation dialog.
     */
    boolean needConfirm;
    CoinService payService;

    public CoinExchangeAdapter(MQManager $, boolean needConfirm) {
        super($);
        this.needConfirm = needConfirm;
        // Created once per adapter and shared by every row's listener.
        this.payService = ServiceFactory.create($).coinService();
    }

    @Override
    public void onBind(CoinExchangeHolder holder, int position, final Product item) {
        holder.nameText.text(item.getProductName());
        holder.costText.text("消耗金币 " + item.getCoin());
        holder.descriptionText.text(item.getDescription());
        $.imageRequestManager().load(item.getImage()).into(holder.productImage.toView(ImageView.class));
        // A new listener is attached on each bind, replacing the one a recycled holder carried for
        // its previous item.
        holder.changeButton.click(new CoinExchangeClickListener(this, item));
    }

    public static class CoinExchangeHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_privacy)
        ViewElement nameText;
        @MQBindElement(R.id.tv_item_name)
        ViewElement costText;
        @MQBindElement(R.id.tv_gold_coin)
        ViewElement descriptionText;
        @MQBindElement(R.id.btn_change)
        ViewElement changeButton;
        @MQBindElement(R.id.iv_check)
        ViewElement productImage;

        protected CoinExchangeHolder() {
            super(null);
        }
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_article_list_big;
    }
}
