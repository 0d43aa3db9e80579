/*
 * Drives a RecyclerView of refund cards built from a RefundDetails list. Items whose platform is 1
 * get a fixed reminder card; all others get a card with trade number, price and, when supplyStatus
 * is 1, a repay button. Tapping repay publishes a RepayAction to the PublishSubject given through
 * bindSubject, so the list's owner reacts by subscribing. The list is replaced as a whole with
 * updateRefundDetailsList or shrunk by order id in reomveItem, and both redraw every row.
 */
package com.xd.intl.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xd.intl.common.utils.Res;
import com.xd.intl.payment.R;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RepayAction;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RefundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type ids are shared by getItemViewType and onCreateViewHolder, and the two values
     * must stay distinct so each type gets its own layout.
     */
    public static int ANDROID_REFUND_CARD = 1;
    public static int IOS_REFUND_CARD = 2;
    /**
     * Starts empty, so getItemCount returns 0 before data arrives. The list constructor and
     * updateRefundDetailsList store the caller's list reference itself, and a null list makes
     * getItemCount throw.
     */
    List<RefundDetails> data = new ArrayList<>();
    /**
     * The repay click handler calls onNext on this field with no null check, so bindSubject must
     * run before any repay button can be tapped.
     */
    private PublishSubject<RepayAction> eventsSubject;

    public RefundListAdapter() {
    }


    public RefundListAdapter(List<RefundDetails> data) {
        this.data = data;

    }

    public void bindSubject(PublishSubject<RepayAction> eventsSubject) {
        this.eventsSubject = eventsSubject;
    }

    /**
     * 删除 Grant 之后的补款卡片
     *
     * @param xdgOrderInfo
     */
    public void reomveItem(XDGOrderInfo xdgOrderInfo) {
        RefundDetails item = null;
        for (RefundDetails r : data) {
            // Compares tradeNo with the order's orderId using Objects.equals, so two nulls count
            // as a match, and only the first matching item is removed.
            if (Objects.equals(r.tradeNo, xdgOrderInfo.orderId)) {
                item = r;
                break;
            }
        }
         if (item!=null){
            data.remove(item);
         }
         // Runs even when nothing matched, which redraws the list unchanged.
         notifyDataSetChanged();
    }

    public void updateRefundDetailsList(List<RefundDetails> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A platform of 1 maps to the iOS reminder card, and any other value, such as 0, gets the
        // Android card.
        return data.get(position).platform == 1 ? IOS_REFUND_CARD : ANDROID_REFUND_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == IOS_REFUND_CARD) {
            return new IOSRefundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xdg_pay_itemview_ios_refund_remind, parent, false));
        }
        return new RefundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xdg_pay_itemview_refund_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RefundDetails refundDetails = data.get(position);
        // The holder's class picks the renderer, and the iOS card ignores refundDetails and shows
        // only a fixed string.
        if (holder instanceof IOSRefundViewHolder) {
            renderIOSRefundRemindCard((IOSRefundViewHolder) holder);
        } else {
            //Android
            renderAndroidRefundCard((RefundViewHolder) holder, refundDetails);
        }
    }

    private void renderIOSRefundRemindCard(IOSRefundViewHolder viewHolder) {
        viewHolder.iosRemindTextView.setText(Res.getStringValue(viewHolder.itemView.getContext(), "tds_refund_ios_pay_tip"));
    }

    private void renderAndroidRefundCard(RefundViewHolder holder, final RefundDetails refundDetails) {
        holder.orderIdTextView.setText("ID " + refundDetails.tradeNo);
        holder.priceTextView.setText(refundDetails.price);
        // A supplyStatus of 1 shows the repay button and any other value hides it. The listener is
        // set again on every bind so a tap carries this position's refundDetails, not the item a
        // recycled holder showed before.
        if (1 == refundDetails.supplyStatus) {
            holder.repayTextView.setText(Res.getStringValue(holder.itemView.getContext(), "tds_refund_action"));
            holder.repayTextView.setVisibility(View.VISIBLE);
        } else {
            holder.repayTextView.setVisibility(View.GONE);
        }
        holder.repayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventsSubject.onNext(new RepayAction(refundDetails));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static class RefundViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdTextView;
        TextView priceTextView;
        TextView repayTextView;

        public RefundViewHolder(View itemView) {
            super(itemView);
            orderIdTextView = itemView.findViewById(R.id.orderIdTextView);
            priceTextView = itemView.findViewById(R.id.priceTextView);
            repayTextView = itemView.findViewById(R.id.repayTextView);
        }
    }


    private static class IOSRefundViewHolder extends RecyclerView.ViewHolder {
        TextView iosRemindTextView;

        public IOSRefundViewHolder(View itemView) {
            super(itemView);
            iosRemindTextView = itemView.findViewById(R.id.iv_ios_refund_warning_tips);
        }
    }

}
