// Stand-in for Tencent GDT user actions' channel type.
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT
}
