package com.belretra.esignsdk.data;

//关闭H5界面事件
public class CloseEvent {
}
