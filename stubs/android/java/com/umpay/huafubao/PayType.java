// Stand-in for the Huafubao SDK's pay types (outside code).
package com.umpay.huafubao;

public enum PayType {
	HFB
}
