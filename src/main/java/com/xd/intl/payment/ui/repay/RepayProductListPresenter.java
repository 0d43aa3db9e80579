/*
 * Loads the list of entries awaiting repayment from TDSGlobalPaymentComponent, filters and
 * reorders it, and pushes it to a RepayProductListView. It does this once on demand and then again
 * on a repeating timer. fetchRepayList drives the loading and failure indicators, while the
 * timer-driven updateRepayList refreshes silently. Both replace the shared oldUiRefundList and
 * originRefundList from main-thread callbacks. repayProduct pays for one entry and, on success,
 * removes it from the shown list locally without asking the server again. All fetch subscriptions
 * and the timer are disposed together by cancelPreTask, which repayProduct and destroy both call
 * first.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.content.Context;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RepayProductListPresenter {
    /**
     * Every callback checks this for null before calling the view.
     */
    private RepayProductListView view;
    /**
     * Holds the network subscriptions from fetchRepayList and updateRepayList so that
     * cancelPreTask can dispose them.
     */
    private List<Disposable> subscriptions = new ArrayList<>();
    /**
     * Kept apart from subscriptions so that startUpdateRepayListTimer can tell whether a timer is
     * already live.
     */
    private Disposable timerSubscription;

    /**
     * The filtered list last passed to updateView; repayProduct rebuilds the shown list from it
     * after a successful payment.
     */
    private List<RefundDetails> oldUiRefundList = new ArrayList<>();
    /**
     * The unfiltered server list from the last successful fetch. Its elements are the same objects
     * held in oldUiRefundList, so status changes made in repayProduct show up here too.
     */
    private List<RefundDetails> originRefundList = new ArrayList<>();
    /**
     * Stays empty until a successful fetchRepayList finds a current user; updateRepayList never
     * changes it.
     */
    private String reportUserId = "";

    private RepayProductListPresenter() {

    }

    public RepayProductListPresenter(RepayProductListView view) {
        this.view = view;
    }

    private void addToDisposable(Disposable disposable) {
        subscriptions.add(disposable);
    }

    public void startUpdateRepayListTimer() {
        // Calling again while a timer is live does nothing, so at most one poll stream runs. After
        // cancelPreTask disposes it, the next call starts a fresh timer.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            return;
        }

        TDSLogger.i("startUpdateRepayListTimer");

        // first refresh after 1s, then every 6s
        timerSubscription = Observable.interval(1000L,
                        6000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        updateRepayList();
                    }
                });
    }

    /**
     * This is the user-visible load. onSubscribe shows the spinner and hides the failure view, and
     * completion or error hides the spinner. Only an error shows the failure view; onNext itself
     * never hides the spinner.
     */
    public void fetchRepayList() {
        addToDisposable(TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefundDetailsWrapper>() {
                    @Override
                    public void accept(RefundDetailsWrapper refundDetails) throws Exception {
                        // The id is captured on each success; with no current user, the previous
                        // value is kept.
                        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
                            reportUserId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
                        }

                        List<RefundDetails> serverRefundList = refundDetails.refundDetailsList;
                        // The flag is true only when the server returns zero entries. A non-empty
                        // response whose entries are all filtered out gives an empty list with the
                        // flag false.
                        boolean isShowNoSupplementList = serverRefundList.size() == 0;
                        List<RefundDetails> refundList = new ArrayList<>();
                        boolean hasPlatformProduct = false;
                        RefundDetails platformProduct = null;
                        // Example: the server list [A platform 2 supply 1, B platform 1, C
                        // platform 2 supply 3] becomes [B, A], and C is dropped. With several
                        // platform 1 entries, only the last one seen survives, because
                        // platformProduct is overwritten each time.
                        for (int i = 0; i < serverRefundList.size(); i++) {
                            RefundDetails detail = serverRefundList.get(i);
                            // platform 1 entry is shown first; others only when supply status is 1
                            if (detail.platform == 1) {
                                hasPlatformProduct = true;
                                platformProduct = detail;
                            } else {
                                if (1 == detail.supplyStatus) {
                                    refundList.add(detail);
                                }
                            }
                        }
                        if (hasPlatformProduct) {
                            // Inserting at index 0 after the loop puts the platform entry first
                            // wherever it sat in the server list.
                            refundList.add(0, platformProduct);
                        }
                        if (view != null) {
                            view.updateView(refundList, isShowNoSupplementList);
                        }
                        // Both lists are replaced, not merged, after the view has been updated.
                        oldUiRefundList = refundList;
                        originRefundList = serverRefundList;

                        if (view != null) {
                            // refreshRefundDelay is called on both the success and the error path.
                            view.refreshRefundDelay();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showLoading(false);
                            view.refreshRefundDelay();
                            view.showRefreshFailView(true);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (view != null) {
                            view.showLoading(false);
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (view != null) {
                            view.showLoading(true);
                            view.showRefreshFailView(false);
                        }
                    }
                }));
    }

    /**
     * Timer-driven variant with the same filtering and state updates as fetchRepayList. It never
     * touches the spinner, the failure view or reportUserId.
     */
    private void updateRepayList() {
        addToDisposable(TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefundDetailsWrapper>() {
                    @Override
                    public void accept(RefundDetailsWrapper refundDetails) throws Exception {
                        List<RefundDetails> serverRefundList = refundDetails.refundDetailsList;
                        boolean isShowNoSupplementList = serverRefundList.size() == 0;
                        List<RefundDetails> refundList = new ArrayList<>();
                        boolean hasPlatformProduct = false;
                        RefundDetails platformProduct = null;
                        for (int i = 0; i < serverRefundList.size(); i++) {
                            RefundDetails detail = serverRefundList.get(i);
                            if (detail.platform == 1) {
                                hasPlatformProduct = true;
                                platformProduct = detail;
                            } else {
                                if (1 == detail.supplyStatus) {
                                    refundList.add(detail);
                                }
                            }
                        }
                        if (hasPlatformProduct) {
                            refundList.add(0, platformProduct);
                        }
                        if (view != null) {
                            view.updateView(refundList, isShowNoSupplementList);
                        }
                        oldUiRefundList = refundList;
                        originRefundList = serverRefundList;

                        if (view != null) {
                            view.refreshRefundDelay();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed poll only calls refreshRefundDelay; no error is shown to the
                        // user.
                        if (view != null) {
                            view.refreshRefundDelay();
                        }
                    }
                }));

    }

    /**
     * Disposes the pending fetches and the timer first, so no poll result replaces oldUiRefundList
     * while the payment runs. It then returns early if there is no view or context. The context is
     * cast to Activity, so any other Context type throws ClassCastException.
     */
    public void repayProduct(RefundDetails product) {
        cancelPreTask();
        if (view == null || view.getContext() == null) {
            return;
        }
        // The order info carries the entry's tradeNo and productId; the remaining arguments are
        // fixed values.
        final XDGOrderInfo orderInfo = new XDGOrderInfo(product.tradeNo, product.productId,
                "", "", "", 1, 0, "", false);
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess((Activity) view.getContext(),
                product.productId, new XDGPaymentCallback<Object>(orderInfo) {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult result, Object data) {
                        // Code 0 is success; every other code takes the error branch.
                        if (0 == result.code) {
                            List<RefundDetails> refundList = new ArrayList<>();
                            // Matching uses tradeNo.equals, so every entry sharing the paid
                            // tradeNo is marked, and entries already at status 5 are dropped as
                            // well. Example: [B t1, A t2] with A paid becomes [B].
                            for (RefundDetails details : oldUiRefundList) {
                                // status 5 marks the entry as repaid and drops it from the list
                                if (details.tradeNo.equals(product.tradeNo)) {
                                    details.supplyStatus = 5;
                                }
                                if (5 != details.supplyStatus) {
                                    refundList.add(details);
                                }
                            }
                            if (view != null) {
                                // The flag is passed as false, so the empty-server-list state is
                                // not requested even if the list becomes empty.
                                view.updateView(refundList, false);
                            }
                            // originRefundList is not reassigned, but its shared entries now carry
                            // status 5.
                            oldUiRefundList = refundList;

                            if (view != null) {
                                view.refreshRefundDelay();
                                view.repaySuccess(product);
                            }
                        } else {
                            // Logs the result code and debug message before the view is told.
                            TDSLogger.i("补款失败:" + result.code + "," + result.debugMessage);
                            if (view != null) {
                                view.refreshRefundDelay();
                                // The debug message is wrapped in a new Throwable and passed along
                                // with the raw result code.
                                view.showErrorView(new Throwable(result.debugMessage), result.code);
                            }
                        }
                    }
                });
    }

    /**
     * Disposes the fetch subscriptions and the timer. The payment callback from repayProduct is
     * not tied to these disposables.
     */
    public void destroy() {
        cancelPreTask();
    }

    /**
     * Returns the user id captured by the last successful fetchRepayList, or the empty string if
     * none was captured.
     */
    public String getReportUserId() {
        return reportUserId;
    }

    /**
     * Disposes every live fetch subscription and the timer; already-disposed ones are skipped.
     */
    private void cancelPreTask() {
        for (Disposable disposable : subscriptions) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    /**
     * Calls made from the fetch and timer paths arrive on the main thread through observeOn.
     */
    public interface RepayProductListView {
        Context getContext();

        /**
         * The second argument receives isShowNoSupplementList, which is true only when the server
         * list was empty.
         */
        void updateView(List<RefundDetails> refundList, boolean checkNoSupplementRefundList);

        void showLoading(boolean isShow);

        void refreshRefundDelay();

        void repaySuccess(RefundDetails product);

        void showRefreshFailView(boolean isShow);

        void showErrorView(Throwable t, int responseCode);
    }

}
