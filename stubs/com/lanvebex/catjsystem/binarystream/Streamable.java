// Stand-in for the catjsystem framework's binary stream interface (not available here). A class
// that implements it has a public no-argument constructor and writes and reads its fields in the
// same order.
package com.lanvebex.catjsystem.binarystream;

import java.io.IOException;

public interface Streamable {
	void writeObject (ObjectOutputStream ostream) throws IOException;

	void readObject (ObjectInputStream istream) throws IOException;
}
