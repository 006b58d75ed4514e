/*
 * Hands application startup to Tinker's loader, naming UZenithApplication as the delegate that
 * receives the lifecycle calls.
 */
package com.valrodor.uzenith;

import com.tencent.tinker.loader.app.TinkerApplication;

public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
        super(7,
                "com.valrodor.uzenith.UZenithApplication",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
