/*
 * Shows recommended posts in a two-column grid under a title, with a link to the full list. The
 * style value read from the XML attribute drives the title, the node and type sent to the article
 * service, and where the link goes. The constructor reads style and then calls init, which sets up
 * the adapter, grid and click handling. load is separate: it fetches posts and, on success,
 * replaces the adapter's data.
 */
package com.valsanor.psedu.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import app.activity.ArticleListActivity;
import app.activity.BaseActivity;
import app.activity.LessonListActivity;

import app.adapter2.MyResourceAdapter;

import app.base.ServiceFactory;

import com.valsanor.psedu.R;

import app.element.ViewElement;

import java.util.ArrayList;
import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQRecyclerViewAdapter;
import m.query.widget.base.MQLinearLayout;

import app.response.v7.ApiResponse;

import app.callback.v7.ApiCallback;

import app.model.Post;

public class HomeRecommendView extends MQLinearLayout {

	MyResourceAdapter adapter;

	@MQBindElement(R.id.rv_recommends)
	ViewElement recommendList;

	@MQBindElement(R.id.ll_refresh_recommend)
	ViewElement refreshLayout;

	@MQBindElement(R.id.title_text)
	ViewElement titleText;

	@MQBindElement(R.id.ll_all_lesson)
	ViewElement allLessonLayout;

	/**
	 * The style stays 0 unless the attribute sets it. The code branches on the values 2 and 3.
	 */
	int style = 0;

	public HomeRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = $.obtainStyledAttr(attrs, R.styleable.HomeRecommendView);

		// Index 0 is the styleable's first attribute, and the default 0 is used when the attribute
		// is absent.
		style = a.getInt(0, 0);
		// The TypedArray is recycled once the value is read, since nothing else needs it.
		a.recycle();

		init();
	}

	void init() {

		adapter = new MyResourceAdapter($);
		// Starting from an empty list means the grid has data to show before load returns.
		adapter.setDataSource(new ArrayList<>());

		recommendList.toView(RecyclerView.class).setAdapter(adapter);

		recommendList.toView(RecyclerView.class).setNestedScrollingEnabled(false);

		GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
		recommendList.toRecycleView().setLayoutManager(manager);

		// style must already be read here, which is why the constructor reads the attribute before
		// calling init.
		titleText.text(Post.typeLabel(style));

		// The refresh control is hidden from the start.
		refreshLayout.visible(View.GONE);

		adapter.setOnItemClickListener(new MQRecyclerViewAdapter.OnItemClickListener<Post>() {
			@Override
			public void onItemClick(int position, Post item) {}
		});

		allLessonLayout.click(new MQElement.MQOnClickListener() {
			@Override
			public void onClick(MQElement element) {

				// Only styles 2 and 3 have a destination; with any other style the tap does
				// nothing.
				if (style == 2) {
					LessonListActivity.openLessonList($.getActivity(BaseActivity.class));
				}

				if (style == 3) {
					ArticleListActivity.startArticleList($.getActivity(BaseActivity.class), "精选PS资源", style, "40");
				}
			}
		});
	}

	void load() {

		// Node 17 is used for every style except 3, which uses node 40, the same node the style-3
		// link passes to the article list.
		String nodeId = "17";

		if (style == 3) {
			nodeId = "40";
		}

		ServiceFactory.create($).articleService()
				.loadArticlesByType(nodeId, style, 1, 4, new ApiCallback() {
			@Override
			public void onResult(ApiResponse response) {

				// On failure the previous items stay in the grid.
				if (response.isSuccess()) {

					adapter.setDataSource(response.getData(List.class));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onInit() {}

	@Override
	public int onLayout() {
		return R.layout.view_home_recommend;
	}
}
