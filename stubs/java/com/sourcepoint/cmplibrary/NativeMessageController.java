/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary;

public interface NativeMessageController {
}
