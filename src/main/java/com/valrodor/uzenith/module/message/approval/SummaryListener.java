/*
 * Callback through which each approval list sends its loaded summary counts to the host.
 */
package com.valrodor.uzenith.module.message.approval;

import com.valrodor.uzenith.data.model.AppSummary;

public interface SummaryListener {
  void onSummaryLoaded(AppSummary summary);
}
