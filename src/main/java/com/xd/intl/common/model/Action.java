package com.xd.intl.common.model;

/**
 * An event that the SDK's modules pass on through their Rx subjects.
 */
public class Action {
}
