// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.main.optimize;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import m.query.main.MQManager;

/**
 * List adapter: each row inflates onLayout(), gets a holder of the subclass's holder type (made
 * reflectively, its @MQBindElement fields bound to the row) and is filled by onBind.
 */
public abstract class MQRecyclerViewAdapter<VH extends MQRecyclerViewAdapter.MQRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    // the row view handed to a holder whose constructor passes null
    private static final ThreadLocal<View> PENDING_ITEM_VIEW = new ThreadLocal<>();

    public MQManager $;

    private List<T> dataSource = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public MQRecyclerViewAdapter(MQManager $) {
        this.$ = $;
    }

    public abstract int onLayout();

    public abstract void onBind(VH holder, int position, T item);

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource == null ? new ArrayList<T>() : dataSource;
        notifyDataSetChanged();
    }

    public T getData(int position) {
        return dataSource.get(position);
    }

    public int getDataSize() {
        return dataSource.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(onLayout(), parent, false);
        final VH holder = createHolder(itemView);
        $.binder(itemView, holder);
        View clickView = holder.getClickView();
        (clickView != null ? clickView : itemView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position, getData(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBind(holder, position, getData(position));
    }

    @SuppressWarnings("unchecked")
    private VH createHolder(View itemView) {
        Class<?> holderClass = holderClass();
        PENDING_ITEM_VIEW.set(itemView);
        try {
            Constructor<?> ctor = null;
            for (Constructor<?> c : holderClass.getDeclaredConstructors()) {
                if (ctor == null || c.getParameterTypes().length < ctor.getParameterTypes().length) {
                    ctor = c;
                }
            }
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean inner = holderClass.getEnclosingClass() != null && !Modifier.isStatic(holderClass.getModifiers());
            for (int i = 0; i < types.length; i++) {
                if (inner && i == 0) {
                    args[i] = this;
                } else if (types[i] == View.class) {
                    args[i] = itemView;
                }
            }
            ctor.setAccessible(true);
            return (VH) ctor.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException("cannot create holder " + holderClass.getName(), e);
        } finally {
            PENDING_ITEM_VIEW.remove();
        }
    }

    /** The holder type given to MQRecyclerViewAdapter by the subclass. */
    private Class<?> holderClass() {
        for (Class<?> c = getClass(); c != null && c != MQRecyclerViewAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == MQRecyclerViewAdapter.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        return MQRecyclerViewHolder.class;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    public static class MQRecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * A null itemView (subclasses call super(null)) takes the row the adapter is creating.
         */
        public MQRecyclerViewHolder(View itemView) {
            super(itemView != null ? itemView : PENDING_ITEM_VIEW.get());
        }

        /** The view whose click is reported as an item click; null means the whole row. */
        protected View getClickView() {
            return null;
        }
    }
}
