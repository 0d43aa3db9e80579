/*
 * Gives a Flowable that connects one lazily built Play Billing client and emits it once the client
 * is ready. Each subscription builds the client on first use and starts a connection if it is not
 * ready. Setup success emits the client, setup failure emits an error carrying the response code,
 * and a disconnect completes the stream. The default transformer shares this source and subscribes
 * again after completion, so a disconnect leads to a new connection attempt. Emitted clients are
 * replayed to later subscribers.
 */
package com.xd.intl.payment.wallet.flow;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.Publisher;

/**
 * BillingClientFactory create BillingClient with {@link GoogleBillingPayImpl.IBillingServiceConnectionStateListener}
 */
public class BillingClientFactory {
    private final Context context;

    /**
     * Kept across subscriptions. The purchases listener given when it is first built stays in use,
     * and listeners passed to later calls are ignored.
     */
    private BillingClient billingClient;
    /**
     * Applied to every Flowable this factory creates; the one-argument constructor uses
     * RepeatConnectionTransformer.
     */
    private final FlowableTransformer<BillingClient, BillingClient> transformer;

    public BillingClientFactory(Context context) {
        this(context, new RepeatConnectionTransformer<BillingClient>());
    }

    public BillingClientFactory(Context context, FlowableTransformer<BillingClient, BillingClient> transformer) {
        this.context = context;
        this.transformer = transformer;
    }

    public Flowable<BillingClient> createBillingFlowable(final PurchasesUpdatedListener listener,
            final GoogleBillingPayImpl.IBillingServiceConnectionStateListener connectionStateListener) {
        return Flowable.create(new FlowableOnSubscribe<BillingClient>() {
            @Override
            public void subscribe(final FlowableEmitter<BillingClient> emitter) throws Exception {

                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(context)
                            .enablePendingPurchases().setListener(listener)
                            .build();
                }
                if (!billingClient.isReady()) {
                    TDSLogger.i("BillingClient start connection");

                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            TDSLogger.i("BillingClient onBillingServiceDisconnected() called.");
                            connectionStateListener.onBillingServiceDisconnected();
                            // With the default transformer, this completion makes repeat()
                            // subscribe again, which calls startConnection on the same client.
                            if (!emitter.isCancelled()) {
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult result) {
                            connectionStateListener.onBillingSetupFinished();
                            int resCode = result.getResponseCode();
                            // If the subscriber cancelled before setup finished, nothing is
                            // emitted and a ready connection is closed rather than left open with
                            // no user.
                            if (!emitter.isCancelled()) {
                                if (resCode == BillingClient.BillingResponseCode.OK) {
                                    TDSLogger.i("BillingClient onBillingSetupFinished connect success");
                                    emitter.onNext(billingClient);
                                } else {
                                    TDSLogger.e("BillingClient onBillingSetupFinished connect failed, responseCode: " + resCode + ", debugMessage: " + result.getDebugMessage());
                                    // The billing response code becomes the XDGError code so
                                    // callers can tell failure reasons apart.
                                    emitter.onError(new XDGError(result.getResponseCode(),
                                            result.getDebugMessage()));
                                }
                            } else {
                                if (billingClient.isReady()) {
                                    billingClient.endConnection();
                                }
                            }
                        }
                    });
                } else {
                    TDSLogger.i("BillingClient is ready");
                    // Emits right away without completing, so subscribers keep this client until a
                    // later disconnect.
                    emitter.onNext(billingClient);
                }
            }
        }, BackpressureStrategy.LATEST).compose(transformer);
    }

    /**
     * share() lets subscribers use one upstream subscription, and repeat() subscribes again when
     * it completes after a disconnect, while an error still ends the stream. replay().refCount()
     * keeps every emitted client for new subscribers and disposes the upstream once the last
     * subscriber leaves.
     */
    private static class RepeatConnectionTransformer<T> implements FlowableTransformer<T, T> {
        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.share()
                    .repeat()
                    .replay()
                    .refCount();
        }
    }
}
