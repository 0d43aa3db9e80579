/*
 * Lists intent scheme strings, which Gson reads from the JSON key intentSchemes.
 */
package com.xd.intl.payment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebSchemesConfig {
  @SerializedName("intentSchemes")
  public List<String> intentSchemes;
}
