/*
 * Once any header exists, the grid's real adapter is wrapped in a HeaderAdapter. The headers then
 * fill the first headers.size() × columns positions, and the real items come after them. In each
 * header row, the first cell is a FullWidthLayout holding the header and the rest are Spacer
 * cells. Positions, ids, view types and enabled states past the header block are shifted back and
 * forwarded to the inner adapter. Headers can be added before or after setAdapter, because adding
 * one rebuilds the wrapper around the stored inner adapter.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the cells. Each header takes a whole row: it sits in the
 * row's first cell, stretched to the grid's width, and the other cells of that row stay empty.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    /**
     * The caller's adapter, kept unwrapped so addHeaderView can wrap it again and HeaderAdapter
     * can forward calls to it.
     */
    private ListAdapter inner;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headers.add(v);
        if (inner != null) {
            // Setting the adapter again swaps in a new HeaderAdapter with the new header count.
            // Before any adapter is set, the header only waits in the list.
            setAdapter(inner);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        inner = adapter;
        // Without headers, the caller's adapter reaches the grid unchanged. A null adapter is
        // passed through as well, so HeaderAdapter never runs with a null inner.
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter());
    }

    private int columns() {
        int n = getNumColumns();
        // A non-positive column count would empty the header block and divide by zero in getView,
        // so it is treated as one column.
        return n > 0 ? n : 1;
    }

    /** Header row cell: the header stretched to the full width of the grid. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the grid's measured width minus the cell's and the grid's horizontal
            // padding. For example, a 1080 px grid with 24 px padding on each side and no cell
            // padding gives the header 1032 px, wider than the cell GridView offers.
            int width = HeaderGridView.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Empty cell of a header row, as high as its header. */
    private class Spacer extends View {
        final View header;

        Spacer(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the header's measured height so the empty cells of a header row match the
            // header instead of collapsing to zero height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: 2 headers on a 3-column grid with 10 items give 6 header positions plus 10,
            // so 16.
            return headers.size() * columns() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int h = headers.size() * columns();
            // Header positions carry no data. Later positions are shifted by h, so with h = 6,
            // position 6 is inner item 0.
            return position < h ? null : inner.getItem(position - h);
        }

        @Override
        public long getItemId(int position) {
            int h = headers.size() * columns();
            return position < h ? -1 : inner.getItemId(position - h);
        }

        @Override
        public boolean isEnabled(int position) {
            int h = headers.size() * columns();
            // Header cells can never be clicked or selected, and item cells keep the inner
            // adapter's answer.
            return position >= h && inner.isEnabled(position - h);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int h = headers.size() * columns();
            // Header cells are excluded from view recycling, so a header or spacer is never handed
            // back as convertView to an item row.
            return position < h ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - h);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = headers.size() * columns();
            if (position >= h) {
                return inner.getView(position - h, convertView, parent);
            }
            // position / columns picks the header's row. With 3 columns, positions 3, 4 and 5 all
            // belong to header 1, and only position 3 (remainder 0) gets the header itself.
            View header = headers.get(position / columns());
            if (position % columns() != 0) {
                return new Spacer(getContext(), header);
            }
            // A view can have only one parent, and getView builds a new cell every time. The
            // header is therefore detached from its previous cell before it is added again.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout cell = new FullWidthLayout(getContext());
            cell.addView(header);
            return cell;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are also registered on the inner adapter, so calling notifyDataSetChanged
            // on it refreshes the grid through the wrapper.
            super.registerDataSetObserver(observer);
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }
    }
}
