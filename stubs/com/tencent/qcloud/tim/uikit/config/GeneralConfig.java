// Stand-in for Tencent IM's UI kit general config: not served.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
}
