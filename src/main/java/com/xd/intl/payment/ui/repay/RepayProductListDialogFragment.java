/*
 * Shows a fixed-size dialog that lists repay items, lets the user repay each one, and closes
 * itself once the presenter reports that none remain. The presenter is created in onCreate, before
 * the base class calls initView(View). That method binds the views, reads the region argument,
 * builds the text and list, and then starts the first fetch. Taps on list rows reach the presenter
 * through eventsSubject as RepayAction items. Calls to refreshRefundDelay go through
 * refreshRefundListSubject and start the presenter's update timer on the main thread. Every
 * subscription is kept in one list and disposed in onDestroy, along with the presenter.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.adapter.RefundListAdapter;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RefreshRefundListAction;
import com.xd.intl.payment.models.RepayAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepayProductListDialogFragment extends BaseDialogFragment implements RepayProductListPresenter.RepayProductListView {

    public static final String ARGS_REPORT_INFO = "report_info";
    public final static String TAG = RepayProductListDialogFragment.class.getSimpleName();
    public static final String ARGUMENT_REGION = "argument_region";
    public static final String ARGUMENT_SHOW_CUSTOMER_SERVICE = "argument_show_customer_service";
    public static final int REFRESH_REFUNDS_PEROID = 5 * 1000;
    private RepayProductListPresenter presenter;
    private TextView titleTextView;
    private TextView netErrorTextView;
    private TextView subTitleTextView;
    private TextView customServiceTextView;
    private RecyclerView refundListRecyclerView;
    private LinearLayout netErrorView;
    private RefundListAdapter refundListAdapter;
    private RepayCompleteCallback repayCompleteCallback;
    private final PublishSubject<RefreshRefundListAction> refreshRefundListSubject = PublishSubject.create(); // responsible to pull refunds info
    private String region = "";
    private final PublishSubject<RepayAction> eventsSubject = PublishSubject.create(); // responsible to handle event from view
    /**
     * The value -1 marks that the customer-service link has not been clicked yet. Otherwise it
     * holds the time of the last accepted click, used for a 200 ms debounce.
     */
    private long lastClickTime = -1L;
    private List<Disposable> subscriptions = new ArrayList<>(); // 记录 rxjava dispose，防止订阅内存泄漏

    @Override
    public int getLayoutResId() {
        return R.layout.tds_view_repay_list;
    }

    @Override
    public void initView(View rootView) {
        bindView(rootView); // 绑定 View
        initArguments(); // 接收参数
        initView();
        // The presenter already exists at this point because onCreate runs before the view is
        // initialised.
        presenter.fetchRepayList(); // 拉取补款列表
    }

    @Override
    protected void setupDialogSize(int screenWidth, int screenHeight) {
        // The screen size passed in is ignored, and the dialog is always 335 by 320 dp.
        super.setupDialogSize(UIUtils.INSTANCE.dp2px(335.0f), UIUtils.INSTANCE.dp2px(320.0f));
    }

    public void setRepayCompleteCallback(RepayCompleteCallback repayCompleteListener) {
        this.repayCompleteCallback = repayCompleteListener;
    }

    /*
     * 处理游戏补单后的回调事件
     */
    public void bindUpdateRepaySubject(PublishSubject<XDGOrderInfo> updateRepaySubject) {
        // Each order info pushed by the caller removes the matching row from the adapter. The
        // subscription is recorded so that onDestroy disposes it.
        addDisposable(updateRepaySubject.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XDGOrderInfo>() {
                    @Override
                    public void accept(XDGOrderInfo xdgOrderInfo) throws Exception {
                        refundListAdapter.reomveItem(xdgOrderInfo);
                   }
                }));
    }

    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_REGION, region);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void bindView(View view) {
        titleTextView = view.findViewById(R.id.titleTextView);
        subTitleTextView = view.findViewById(R.id.subTitleTextView);
        customServiceTextView = view.findViewById(R.id.customServiceTextView);
        refundListRecyclerView = view.findViewById(R.id.refundListRecyclerView);
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        // Tapping the network-error view retries the same fetch used at startup.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.fetchRepayList();
            }
        });
    }

    private void initView() {
        Activity activity = getActivity();
        // If the host activity is no longer alive, the text, the adapter and both event
        // subscriptions are never set up.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        titleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_title"));
        subTitleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_sub_title"));
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        String serviceTip = Res.getStringValue(activity,"tds_refund_custom_service_tip");
        String customService = Res.getStringValue(activity,"tds_refund_contact_custom_service");
        String serviceTipTail = Res.getStringValue(activity, "tds_refund_custom_service_tip_tail");

        SpannableString serviceTipSpan = new SpannableString(serviceTip);
        serviceTipSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_222222)), 0, serviceTipSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tail is null when its string is empty, which keeps an empty piece out of the
        // combined text.
        SpannableString serviceTipTailSpan = TextUtils.isEmpty(serviceTipTail) ? null : new SpannableString(serviceTipTail);

        // INVISIBLE keeps the view's space in the layout. The click handler checks this same
        // visibility, so the link does nothing when no report URL is configured.
        if (TextUtils.isEmpty(XDConfigManager.getInstance().getXdConfig().reportUrl)) {
            this.customServiceTextView.setVisibility(View.INVISIBLE);
        }
        SpannableStringBuilder customServiceSpan = new SpannableStringBuilder(customService);
        customServiceSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getActivity().getResources().getColor(R.color.tds_font_green));
            }

            @Override
            public void onClick(View widget) {
                if (customServiceTextView.getVisibility() == View.INVISIBLE) {
                    return;
                }
                // Clicks within 200 ms of the last accepted one are dropped. For example, with the
                // last click at 1000 ms, a click at 1150 ms (150 ms later) is ignored, while one
                // at 1300 ms goes through and becomes the new last click.
                if (lastClickTime != -1L && System.currentTimeMillis() - lastClickTime <= 200L) {
                    return;
                }
                XDGSDK.report("", "", "");
                lastClickTime = System.currentTimeMillis();
            }
        }, 0, customServiceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder displayTextSpan = new SpannableStringBuilder();
        // The displayed text is the dark tip, then the green clickable link, then the tail if it
        // exists. Only the link range carries the ClickableSpan.
        displayTextSpan.append(serviceTipSpan).append(customServiceSpan);
        if (serviceTipTailSpan != null) {
            displayTextSpan.append(serviceTipTail);
        }
        customServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight hides the tap highlight.
        customServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceTextView.setText(displayTextSpan);

        refundListAdapter = new RefundListAdapter();
        refundListAdapter.bindSubject(eventsSubject);
        // Predictive item animations are turned off for this list.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        refundListRecyclerView.setLayoutManager(manager);
        refundListRecyclerView.setAdapter(refundListAdapter);
        if (refundListRecyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) refundListRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Both subscriptions are started after the adapter is created because their handlers use
        // refundListAdapter.
        listenToAdapterEvent();
        listenToRefreshReFundListEvent();
    }

    /*
     * 处理列表中的补款点击事件
     */
    private void listenToAdapterEvent() {
        addDisposable(eventsSubject.subscribe(new Consumer<RepayAction>() {
            @Override
            public void accept(RepayAction repayAction) {
                presenter.repayProduct(repayAction.refundDetails);
            }
        }));
    }

    /**
     * 接受通知，定时及刷新支付状态。
     */
    private void listenToRefreshReFundListEvent() {
        addDisposable(refreshRefundListSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefreshRefundListAction>() {
                    @Override
                    public void accept(RefreshRefundListAction refreshRefundListAction) throws Exception {
                        // Each refresh action emitted by refreshRefundDelay asks the presenter to
                        // start its update timer.
                        presenter.startUpdateRepayListTimer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // When the refresh stream errors, the loading overlay is shown only while
                        // the list is still empty.
                        showLoading(refundListAdapter.getItemCount() == 0);
                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RepayProductListPresenter(this);
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key falls back to an empty string, and so does a missing argument bundle,
            // because region starts as an empty string.
            region = arguments.getString(ARGUMENT_REGION, "");
        }
    }

    @Override
    public void showLoading(boolean show) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (show) {
            // A duration of Integer.MAX_VALUE keeps the loading overlay up until dismiss is
            // called.
            TDSToastManager.instance().showLoading(activity, Integer.MAX_VALUE);
        } else {
            TDSToastManager.instance().dismiss();
        }
    }

    @Override
    public void updateView(List<RefundDetails> refundDetailsList, boolean noRepayList) {
        // An empty result ends the dialog. The completion callback fires at most once and is then
        // cleared, the dialog is dismissed even if state was already saved, and the presenter is
        // destroyed.
        if (noRepayList) {
            TDSLogger.i("updateView: no refund");
            if (repayCompleteCallback != null) {
                repayCompleteCallback.onComplete();
            }
            // 防止 memory leak
            repayCompleteCallback = null;
            dismissAllowingStateLoss();
            presenter.destroy();
            return;
        }
        refundListAdapter.updateRefundDetailsList(refundDetailsList);
        // The loading overlay stays up while the adapter has no rows and is hidden once it has
        // any.
        showLoading(refundListAdapter.getItemCount() == 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        TDSLogger.i("RepayProductListDialogFragment dismiss");
    }

    @Override
    public void showErrorView(Throwable e, int errorDisplayType) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // Any code not listed below falls back to tds_refund_fail. The mapping is: -1 to
        // tds_refund_fail, -2 to tds_refund_net_fail, -3 to tds_network_error_safe_retry, -4 to
        // tds_payment_fatal_error, 1 to tds_refund_cancel, and 2 to tds_purchase_processing.
        String msg = Res.getStringValue(activity, "tds_refund_fail");
        if (errorDisplayType == -1) {
            msg = Res.getStringValue(activity, "tds_refund_fail");
        } else if (errorDisplayType == -2) {
            msg = Res.getStringValue(activity, "tds_refund_net_fail");
        }
        else if (errorDisplayType == -3) {
            msg = Res.getStringValue(activity, "tds_network_error_safe_retry");
        }
        else if (errorDisplayType == 1) {
            msg = Res.getStringValue(activity, "tds_refund_cancel");
        }
        else if (errorDisplayType == 2) {
            msg = Res.getStringValue(activity, "tds_purchase_processing");
        }
        else if (errorDisplayType == -4) {
            msg = Res.getStringValue(activity, "tds_payment_fatal_error");
        }
        TDSToastManager.instance().showShortMessage(activity, msg);
        // After an error with no rows to show, the loading overlay is kept up.
        if (refundListAdapter.getItemCount() == 0) {
            showLoading(true);
        }
    }

    @Override
    public void showRefreshFailView(boolean show) {
        netErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void repaySuccess(RefundDetails refundDetails) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        String msg = Res.getStringValue(activity, "tds_refund_success");
        TDSToastManager.instance().showShortMessage(activity, msg);
    }

    @Override
    public void refreshRefundDelay() {
        // Each call emits one action, which the subscription from listenToRefreshReFundListEvent
        // handles on the main thread.
        refreshRefundListSubject.onNext(new RefreshRefundListAction());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Completing the subject ends the refresh stream. Then every recorded subscription that is
        // still active is disposed, and any toast or loading overlay is dismissed.
        refreshRefundListSubject.onComplete();
        for (Disposable disposable : subscriptions) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        TDSToastManager.instance().dismiss();
    }

    private void addDisposable(Disposable subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDialogBackPressed() {

    }

    /**
     * Because the callback type extends Serializable, implementations can be stored wherever a
     * serializable value is required.
     */
    public interface RepayCompleteCallback extends Serializable {
        void onComplete();
    }

}
