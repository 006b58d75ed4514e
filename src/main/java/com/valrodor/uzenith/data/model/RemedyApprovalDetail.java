/*
 * Empty model type marked @Keep, with no fields or behavior.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class RemedyApprovalDetail {
}
