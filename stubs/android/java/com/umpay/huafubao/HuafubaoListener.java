// Stand-in for the Huafubao SDK's error listener (outside code).
package com.umpay.huafubao;

public interface HuafubaoListener {
	boolean onError(int requestCode, String error);
}
