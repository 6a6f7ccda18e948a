// Stand-in for Tencent IM's UI kit configs (com.tencent.qcloud.tim.uikit.config): not served.
package com.tencent.qcloud.tim.uikit.config;

import com.tencent.imsdk.TIMSdkConfig;

public class TUIKitConfigs {
    public TIMSdkConfig sdkConfig;
    public CustomFaceConfig customFaceConfig;
    public GeneralConfig generalConfig;

    public void setSdkConfig(TIMSdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public void setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
    }

    public void setGeneralConfig(GeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
    }
}
