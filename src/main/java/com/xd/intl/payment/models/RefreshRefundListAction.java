/*
 * Marker action with no data; its type alone serves as the signal.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

public class RefreshRefundListAction extends Action {}
