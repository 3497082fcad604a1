package com.zanbozhiku.mylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

/**
 * A RecyclerView adapter for a list made of groups. Each group may have a header, then its
 * children, then may have a footer; the groups follow one another in order. A group that has
 * neither header, footer nor children takes no place in the list.
 * <p>
 * Subclasses say how many groups and children there are and bind each item by its group and child
 * position; this class maps the adapter positions of the RecyclerView onto them. After the data
 * changes, call {@link #changeDataSet()}.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_CHILD = 3;

    protected Context mContext;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;
    private OnChildClickListener mOnChildClickListener;

    /** The adapter position where each group starts, and one more entry with the item count. */
    private int[] groupStarts = new int[]{0};
    /** Set when the data may have changed; the group positions are counted again before use. */
    private boolean dataChanged = true;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == TYPE_HEADER) {
            layoutId = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layoutId = getFooterLayout(viewType);
        } else {
            layoutId = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int type = getItemViewType(position);
        // The positions are read again at the time of the tap, so a tap after a change of the data
        // reports where the item is now.
        if (type == TYPE_HEADER) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnHeaderClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder,
                                getGroupPositionForPosition(position));
                    }
                }
            });
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnFooterClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder,
                                getGroupPositionForPosition(position));
                    }
                }
            });
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnChildClickListener != null && position != RecyclerView.NO_POSITION) {
                        int group = getGroupPositionForPosition(position);
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder,
                                group, getChildPositionForPosition(group, position));
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, getChildPositionForPosition(groupPosition, position));
        }
    }

    @Override
    public int getItemCount() {
        countGroups();
        return groupStarts[groupStarts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int inGroup = position - groupStarts[groupPosition];
        if (inGroup == 0 && hasHeader(groupPosition)) {
            return TYPE_HEADER;
        }
        if (position == groupStarts[groupPosition + 1] - 1 && hasFooter(groupPosition)) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    /**
     * Tells the adapter that the groups or their children changed, and redraws the list.
     */
    public void changeDataSet() {
        dataChanged = true;
        notifyDataSetChanged();
    }

    private void countGroups() {
        if (!dataChanged) {
            return;
        }
        int groupCount = getGroupCount();
        int[] starts = new int[groupCount + 1];
        int count = 0;
        for (int i = 0; i < groupCount; i++) {
            starts[i] = count;
            if (hasHeader(i)) {
                count++;
            }
            count += getChildrenCount(i);
            if (hasFooter(i)) {
                count++;
            }
        }
        starts[groupCount] = count;
        groupStarts = starts;
        dataChanged = false;
    }

    /** The group that holds the item at this adapter position. */
    private int getGroupPositionForPosition(int position) {
        countGroups();
        for (int i = 0; i < groupStarts.length - 1; i++) {
            if (position < groupStarts[i + 1]) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " is past the last group");
    }

    /** The child position inside its group of the child at this adapter position. */
    private int getChildPositionForPosition(int groupPosition, int position) {
        int childPosition = position - groupStarts[groupPosition];
        if (hasHeader(groupPosition)) {
            childPosition--;
        }
        return childPosition;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
