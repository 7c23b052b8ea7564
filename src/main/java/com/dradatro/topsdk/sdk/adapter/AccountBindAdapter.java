/*
 * Shows one row per login type name and labels each row bound or unbound by checking it against a
 * separately set list of bound types. The types list is fixed at construction, and setBoundTypes
 * swaps the bound list and redraws every row. Row clicks go to an OnItemClickListener along with
 * the adapter and the row's current position.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可绑定的登录类型，每行显示是否已绑定
 */
public class AccountBindAdapter extends RecyclerView.Adapter<AccountBindAdapter.Holder> {

    private final List<String> types;
    /**
     * Starts empty, so every row shows unbound until setBoundTypes is called. Matching is exact,
     * case-sensitive String equality.
     */
    private List<String> boundTypes = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public AccountBindAdapter(List<String> types) {
        this.types = types;
    }

    public void setBoundTypes(List<String> boundTypes) {
        this.boundTypes = boundTypes;
        notifyDataSetChanged();
    }

    /**
     * Also used by click handlers, and position must lie within types. For example, types [google,
     * email] with boundTypes [email] give false for 0 and true for 1.
     */
    public boolean isBound(int position) {
        return boundTypes.contains(types.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.top_account_bind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        boolean bound = isBound(position);
        holder.type.setText(types.get(position));
        holder.state.setText(bound ? R.string.top_bound : R.string.top_unbound);
        // The background follows the same bound flag as the label text.
        holder.state.setBackgroundResource(bound ? R.drawable.top_shape_gry_btn_bg : R.drawable.top_shape_yellow_btn_bg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time rather than captured when bound, so
                    // a row that moved still reports its current index.
                    onItemClickListener.onItemClick(AccountBindAdapter.this, view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tv_type);
            state = itemView.findViewById(R.id.tv_bind_state);
        }
    }
}
