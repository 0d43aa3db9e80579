/*
 * A function object that creates a new PublishSubject of ConsumePurchaseAction on each invocation;
 * subscribers get only items emitted after they subscribe.
 */
package com.xd.intl.payment.wallet

import com.xd.intl.payment.models.ConsumePurchaseAction
import io.reactivex.subjects.PublishSubject

internal object GoogleBillingPayImplAcknowledgeAndConsumeSubjectInitializer: () -> PublishSubject<ConsumePurchaseAction> {
    override fun invoke(): PublishSubject<ConsumePurchaseAction> {
        return PublishSubject.create<ConsumePurchaseAction>()
    }
}
