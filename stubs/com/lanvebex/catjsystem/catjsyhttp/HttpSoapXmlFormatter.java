// Stand-in for the catjsystem framework's XML formatter (not available here): a Writer that passes
// everything straight through to the wrapped writer, unbuffered.
package com.lanvebex.catjsystem.catjsyhttp;

import java.io.FilterWriter;
import java.io.Writer;

public class HttpSoapXmlFormatter extends FilterWriter {
	public HttpSoapXmlFormatter (Writer writer) {
		super (writer);
	}
}
