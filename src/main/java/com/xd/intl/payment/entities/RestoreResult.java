/*
 * Declares an empty class carrying no fields or behaviour.
 */
package com.xd.intl.payment.entities;

public class RestoreResult {}
