package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 修改昵称
 */
@Keep
public class ModProfile {

    /**
     * 昵称
     */
    public String profile;

}
