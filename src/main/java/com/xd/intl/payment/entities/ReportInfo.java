/*
 * Serializable holder for a single report URL; the private no-argument constructor sets it to
 * null.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class ReportInfo implements Serializable {
  public final String reportUrl;

  private ReportInfo() {
    this.reportUrl = null;
  }

  public ReportInfo(String reportUrl) {
    this.reportUrl = reportUrl;
  }
}
