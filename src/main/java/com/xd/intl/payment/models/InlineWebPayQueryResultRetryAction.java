package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

/** Action for retrying the inline web pay result query. */
public class InlineWebPayQueryResultRetryAction extends Action {}
