/*
 * Shows agreements as check boxes with tappable titles and remembers the ticked ones by id, apart
 * from the recycled row views. Ticking a box updates checkedIds, and tapping a title goes to an
 * OnItemChildClickListener. getCheckedAgreementIds reads the ticks back in list order.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 协议勾选列表：勾选框加可点击的标题
 */
public class AgreementCheckAdapter extends RecyclerView.Adapter<AgreementCheckAdapter.Holder> {

    private List<TOPAgreementData> data = new ArrayList<>();
    /**
     * Keyed by agreement id rather than position, so ticks survive row recycling. setData does not
     * clear it, so ids ticked before a reload stay ticked if they reappear.
     */
    private final Set<String> checkedIds = new HashSet<>();
    private OnItemChildClickListener onItemChildClickListener;

    public void setData(List<TOPAgreementData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    /**
     * 已勾选的协议 ID，按列表顺序以逗号连接
     */
    public String getCheckedAgreementIds() {
        // Walks data rather than the set, so the order follows the list and ticked ids no longer
        // in data are left out. For example, data [a, b, c] with b then a ticked gives "a,b", and
        // nothing ticked gives an empty string.
        List<String> ids = new ArrayList<>();
        for (TOPAgreementData item : data) {
            if (checkedIds.contains(item.getId())) {
                ids.add(item.getId());
            }
        }
        return String.join(",", ids);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.top_agreement_check_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final TOPAgreementData item = data.get(position);
        holder.title.setText(item.getTitle());
        // The listener is removed before setChecked, otherwise setting the state on a recycled
        // view would fire the previous row's listener and add or remove that row's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedIds.contains(item.getId()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedIds.add(item.getId());
                } else {
                    checkedIds.remove(item.getId());
                }
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    // Only the title forwards clicks, and the check box handles its own state
                    // above.
                    onItemChildClickListener.onItemChildClick(AgreementCheckAdapter.this, view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_agreement);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
