/*
 * Lists agreement titles for the account center and forwards row clicks, with the adapter and the
 * clicked position, to an OnItemClickListener. setData replaces the whole list and redraws. The
 * list is kept by reference, so the caller's list and the rows are the same object.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心的协议列表
 */
public class AgreementAdapter extends RecyclerView.Adapter<AgreementAdapter.Holder> {

    /**
     * Starts empty, so getItemCount is 0 before setData.
     */
    private List<TOPAgreementData> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<TOPAgreementData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.top_agreement_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.title.setText(data.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is taken when clicked, so a listener can index the same list
                    // passed to setData, as AgreementListCallback does with agreementList.
                    onItemClickListener.onItemClick(AgreementAdapter.this, view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
