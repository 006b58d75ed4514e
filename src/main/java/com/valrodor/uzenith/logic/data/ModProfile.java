/*
 * Request body that carries only a new profile string.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class ModProfile {
    public String profile;
}
