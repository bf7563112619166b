/*
 * Shows one post as a goods page. start puts the id in the intent, onInit hides the buy button and
 * calls loadData, and the loadPost callback stores the post and fills the cover, title and view
 * count through inView. The buy button becomes visible only when the post's extend carries a
 * non-blank buy URL, and a click opens that URL through the app settings service. onResume hides
 * the button every time the page comes to the front.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

/**
 * 商品详情页面
 */
public class GoodsDetailActivity extends BaseActivity {

    /**
     * Null until the load succeeds; the buy button that reads it is made visible only after it is
     * set.
     */
    Post goods;

    public static void start(BaseActivity baseActivity,String id) {

        Intent intent = new Intent(baseActivity, GoodsDetailActivity.class);

        intent.putExtra("KEY_ID", id);
        baseActivity.startActivityAnimate(intent);
    }

    @MQBindElement(R.id.rv_entrance)
    ElementRef buyButton;

    @MQBindElement(R.id.iv_locked)
    ElementRef coverImage;

    @MQBindElement(R.id.tv_download_score)
    ElementRef hitsText;

    @MQBindElement(m.query.R.id.ucrop_frame)
    ElementRef titleText;

    @Override
    protected int onLayout() {
        return R.layout.activity_vertical_video;
    }

    /**
     * Reads the id stored by start under KEY_ID; a start without that extra gives null.
     */
    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    void inView(){

        //图片
        String image = goods.getImage();

        //加载图片
        coverImage.loadImageFadeIn(image);

        //标题
        String title = goods.getTitle();
        titleText.text(title);

        //浏览量
        hitsText.text("浏览量 "+goods.getHits()+"次");

        Post.PostExtend extend = goods.getExtend();

        //购买入口
        if (extend != null && $.util().str().isNotBlank(extend.getBuyUrl())) {
            buyButton.text("¥" + extend.getPrice() + " 去购买");
            buyButton.visible(View.VISIBLE);
        }
    }

    void loadData(){
        $.openLoading();
        String id = getId();
        AltServiceFactory.create($).articleService().loadPost(id,true,new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if(response.isSuccess()){

                    // The view report is sent with the id only after a successful load, before the
                    // overlay closes and the view is filled.
                    AltServiceFactory.create($).articleService().report(id);
                    $.closeLoading();

                    goods = response.getData(Post.class);

                    // The post is attached to this page's manager before inView reads its fields.
                    goods.attach($);

                    inView();
                }
                else{
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onInit() {

        // Hidden before loading, so it shows only when inView finds a buy URL.
        buyButton.visible(View.GONE);

        buyButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                AltServiceFactory.create($).appSettings().openUrl(goods.getExtend().getBuyUrl());
            }
        });

        showNavBar("商品详情",true);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        buyButton.visible(View.GONE);
    }
}
