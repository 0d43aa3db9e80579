/*
 * Plain result holder with two flags, both false until they are assigned.
 */
package com.xd.intl.common.entities;

public class AgreementCheckResult {

    public boolean needShow;
    public boolean firstCheck;

}
