// Stand-in for Tencent IM's UI kit custom face config: not served.
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
