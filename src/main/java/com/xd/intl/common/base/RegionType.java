package com.xd.intl.common.base;

/**
 * The SDK's region, the config's "region_type".
 */
public enum RegionType {
    CN,
    GLOBAL
}
