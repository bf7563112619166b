/*
 * Shows the stored favorites in a vertical list, or an empty-state text instead when there are
 * none. The data is read once in onInit from Favorite.get(), so changes made elsewhere appear only
 * when the screen is created again.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.gtedu.R;

import java.util.List;

import app.adapter3.RecommendAdapter;
import app.element.ElementRef;
import db.Favorite;
import m.query.annotation.MQBindElement;

public class FavoritesActivity extends BaseRatingActivity {

    @MQBindElement(R.id.tv_my_gold_num)
    ElementRef emptyText;

    @MQBindElement(m.query.R.id.scrollIndicatorDown)
    ElementRef favoritesList;

    RecommendAdapter favoritesAdapter;

    @Override
    protected int onLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onInit() {
        showNavBar("收藏", true);

        List<Favorite> favoritesList = Favorite.get();

        // A null or empty result hides the list and shows the empty text. Either way the adapter
        // below is still created and attached, with the same result as its data source.
        if(favoritesList == null || favoritesList.size() == 0){

            emptyText.visible(View.VISIBLE);
            this.favoritesList.visible(View.GONE);
        }else{
            emptyText.visible(View.GONE);
            this.favoritesList.visible(View.VISIBLE);

        }

        favoritesAdapter = new RecommendAdapter($);

        favoritesAdapter.setDataSource(favoritesList);

        // Despite its name, this LinearLayoutManager uses the default vertical orientation.
        LinearLayoutManager horizonalLayoutManagaer = new LinearLayoutManager(this);
        this.favoritesList.toRecycleView().setLayoutManager(horizonalLayoutManagaer);
        this.favoritesList.toRecycleView().setAdapter(favoritesAdapter);
    }
}
