// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.manager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Paging over a RecyclerView: the adapter is made through its (MQManager) constructor, the list
 * asks for more when scrolled to its end, and a pull-down on the XRefreshView holding it refreshes.
 * getPage() is the page to request next (1 first); the owner makes the first load itself.
 */
public class MQRefreshManager<A extends MQRecyclerViewAdapter> {

    private final A adapter;
    private final int pageSize;
    private final MQRefreshListener listener;
    private final RecyclerView recyclerView;
    private final List<Object> data = new ArrayList<>();
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    public MQRefreshManager(MQManager $, Class<A> adapterClass, MQElement recycler, int pageSize,
                            MQRefreshListener listener) {
        this.pageSize = pageSize;
        this.listener = listener;
        try {
            this.adapter = adapterClass.getConstructor(MQManager.class).newInstance($);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + adapterClass.getName(), e);
        }
        recyclerView = recycler.toRecycleView();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        XRefreshView refreshView = refreshView();
        if (refreshView != null) {
            refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh(boolean isPullDown) {
                    refresh();
                }
            });
        }
    }

    /** The XRefreshView the list sits directly in, if any. */
    private XRefreshView refreshView() {
        ViewParent p = recyclerView.getParent();
        return p instanceof XRefreshView ? (XRefreshView) p : null;
    }

    void refresh() {
        page = 1;
        hasMore = true;
        loading = true;
        listener.onRefresh(this);
    }

    void loadMore() {
        if (loading || !hasMore || data.isEmpty()) {
            return;
        }
        loading = true;
        listener.onLoadMore(this);
    }

    public A getAdapter() {
        return adapter;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * A refresh replaces the rows, otherwise they are appended; the next page follows. A page
     * shorter than the page size ends the list.
     */
    @SuppressWarnings("unchecked")
    public void loadData(boolean refresh, List list) {
        if (refresh) {
            data.clear();
            page = 1;
        }
        if (list != null) {
            data.addAll(list);
        }
        page++;
        hasMore = list != null && list.size() >= pageSize;
        adapter.setDataSource(new ArrayList<>(data));
        finish();
    }

    /** A failed load keeps the rows and the page. */
    public void error(boolean refresh) {
        finish();
    }

    private void finish() {
        loading = false;
        XRefreshView refreshView = refreshView();
        if (refreshView != null) {
            refreshView.stopRefresh();
        }
    }

    public interface MQRefreshListener {
        void onRefresh(MQRefreshManager manager);

        void onLoadMore(MQRefreshManager manager);
    }
}
