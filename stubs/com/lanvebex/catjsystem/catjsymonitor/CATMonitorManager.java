// Stand-in for the catjsystem framework's monitor manager (not available here). A monitor traces
// up to the level given by the system property named after it; traces go to System.err.
package com.lanvebex.catjsystem.catjsymonitor;

public class CATMonitorManager {
	public static CATIMonitor get (final String name) {
		return new CATIMonitor () {
			public boolean isTracing (int level) {
				return level <= Integer.getInteger (name, 0).intValue ();
			}

			public void traceText (String text) {
				System.err.println (name + ": " + text);
			}
		};
	}
}
