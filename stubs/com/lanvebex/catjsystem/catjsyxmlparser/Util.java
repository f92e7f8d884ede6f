// Stand-in for the catjsystem framework's XML name helpers (not available here). A character that
// can't stand in an XML name at its place is written _xHHHH_ (its UTF-16 code in hex); so is an
// underscore that would otherwise be read back as the start of such a code.
package com.lanvebex.catjsystem.catjsyxmlparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final Pattern CODE = Pattern.compile ("_x([0-9A-Fa-f]{4})_");

	public static String encodeName (String name) {
		StringBuilder sb = new StringBuilder ();
		for (int i = 0; i < name.length (); i++) {
			char c = name.charAt (i);
			boolean ok = Character.isLetter (c) || c == '_'
				|| (i > 0 && (Character.isDigit (c) || c == '-' || c == '.'));
			if (c == '_' && CODE.matcher (name).region (i, name.length ()).lookingAt ())
				ok = false;
			if (ok)
				sb.append (c);
			else
				sb.append (String.format ("_x%04X_", (int) c));
		}
		return sb.toString ();
	}

	public static String decodeName (String name) {
		Matcher m = CODE.matcher (name);
		StringBuilder sb = new StringBuilder ();
		while (m.find ())
			m.appendReplacement (sb, Matcher.quoteReplacement (String.valueOf ((char) Integer.parseInt (m.group (1), 16))));
		m.appendTail (sb);
		return sb.toString ();
	}
}
