/*
 * Holds a media source exactly as given to the constructor (a validity flag, a path, a file
 * descriptor and a length) and exposes each through a getter.
 */
package app.playback;

import java.io.FileDescriptor;

public class DataSource {
	public boolean valid;
	public String path;
	public FileDescriptor descriptor;
	public long length;

	public DataSource(boolean valid, String path, FileDescriptor descriptor, long length) {
		this.valid = valid;
		this.path = path;
		this.descriptor = descriptor;
		this.length = length;
	}

	public FileDescriptor getDescriptor() {
		return this.descriptor;
	}

	public long getLength() {
		return this.length;
	}

	public String getPath() {
		return this.path;
	}

	public boolean isValid() {
		return this.valid;
	}
}
