/*
 * Builds a task page from two service calls made in onInit: daily tasks fill the recommendations
 * list, and new-user tasks fill a second list whose container is shown only when that call returns
 * a non-empty list. Each callback makes a fresh TaskAdapter for its bound RecyclerView, gives it a
 * vertical LinearLayoutManager and turns off nested scrolling so the list scrolls with the
 * surrounding page. One loading overlay is opened before both calls, and each callback closes it.
 * A failed response from either call shows its message and finishes the activity. Page-start and
 * page-end stat records are paired in onInit and onDestroy under the same code and label.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsanor.gtedu.R;
import com.valsanor.sheying.main.view.GoldInfoView;

import java.util.List;

import app.adapter3.TaskAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.StoreGradeService;
import m.query.annotation.MQBindElement;

/**
 * 做任务页面
 */
public class CoinTaskActivity extends BaseRatingActivity {

    @MQBindElement(R.id.rv_recommends)
    ElementRef recommendsList;

    /**
     * Set in onInit before either request starts; updateNewUserTask reads it, so calling that
     * method before onInit would hit a null field.
     */
    StoreGradeService taskService;

    public static void open(BaseActivity activity){
        activity.startActivityAnimate(CoinTaskActivity.class);
    }

    @MQBindElement(m.query.R.id.group_divider)
    ElementRef goldInfoView;

    @MQBindElement(R.id.scrollableLayout)
    ElementRef newUserTaskList;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //埋点
        AltServiceFactory.create($).statService().recordPageEnd("500","点击收藏页面内容");
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_coin_task;
    }

    /**
     * Loads the new-user tasks and either shows the box with a new adapter or hides it; for
     * example, a null or empty list leaves the box GONE and sets no adapter. Calling it again
     * rebuilds the list, because every success replaces newUserAdapter.
     */
    public void updateNewUserTask(){
        taskService.loadNewUserTasks(new ResponseCallback() {
            @Override
            public void onResult(Response response) {

                //关闭加载动画
                $.closeLoading();

                // A failure here closes the whole page, not just this section, even when the daily
                // list has already been filled.
                if(response.isSuccess()){
                    List data = response.getData(List.class);
                    if(data!=null&&data.size()>0){
                        //显示新人任务
                        newUserTaskBox.visible(View.VISIBLE);

                        //设置数据源
                        newUserAdapter = new TaskAdapter($);
                        newUserAdapter.setDataSource(data);
                        newUserTaskList.toView(RecyclerView.class).setAdapter(newUserAdapter);

                        //设置布局
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());

                        newUserTaskList.toView(RecyclerView.class).setLayoutManager(linearLayoutManager);
                        newUserTaskList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                    }
                    else{
                        //影藏父容器
                        newUserTaskBox.visible(View.GONE);
                    }
                }
                else{
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
    }

    TaskAdapter newUserAdapter;
    TaskAdapter recommendAdapter;

    @MQBindElement(R.id.ll_play_previous)
    ElementRef newUserTaskBox;

    /**
     * Casts the bound element to GoldInfoView and asks it to reload its coin count; nothing else
     * on the page is touched.
     */
    public void updateUserGold(){
        //刷新金币数量
        goldInfoView.toView(GoldInfoView.class).reload();
    }

    @Override
    protected void onInit() {

        //埋点
        AltServiceFactory.create($).statService().recordPage("500","点击收藏页面内容");

        //显示头部
        showNavBar("做任务，赢金币",true);

        taskService = AltServiceFactory.create($).taskService();

        //显示加载动画
        $.openLoading();

        //读取推荐任务
        taskService.loadDailyTasks(new ResponseCallback() {
            @Override
            public void onResult(Response response) {

                //关闭加载动画
                $.closeLoading();

                // The daily list is set from whatever data comes back, with no empty check and no
                // container to hide, unlike the new-user list.
                if(response.isSuccess()){
                    List data = response.getData(List.class);

                    //设置数据源
                    recommendAdapter = new TaskAdapter($);
                    recommendAdapter.setDataSource(data);
                    recommendsList.toView(RecyclerView.class).setAdapter(recommendAdapter);

                    //设置布局
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());
                    recommendsList.toView(RecyclerView.class).setLayoutManager(linearLayoutManager);

                    recommendsList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                }
                else{
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });


        // Starts right after the daily request, so both requests run at the same time and the
        // overlay closes on whichever answer comes first.
        updateNewUserTask();
    }
}
