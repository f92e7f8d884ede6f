// Stand-in for the catjsystem framework's monitor interface (not available here).
package com.lanvebex.catjsystem.catjsymonitor;

public interface CATIMonitor {
	boolean isTracing (int level);

	void traceText (String text);
}
