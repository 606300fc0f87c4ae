/*
 * Thin wrapper over an Android SharedPreferences file and its editor. open must be called first;
 * until then reads return defaults (false, -1 or null), and writes, removes and commit do nothing.
 * Writes and removes reach the file and later reads only after commit.
 */
package playout;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

	public SharedPreferences prefs = null;
	public SharedPreferences.Editor editor = null;
	
	public final boolean contains(String name) {
		if (this.prefs == null) {
			return false;
		}
		return this.prefs.contains(name);
	}
	
	public final void remove(String name) {
		if (this.editor == null) {
			return;
		}
		this.editor.remove(name);
	}
	
	public final boolean getBoolean(String name) {
		if (this.prefs != null) {
			return this.prefs.getBoolean(name, false);
		}
		return false;
	}
    
	public final int getInt(String name) {
		if (this.prefs != null) {
			return this.prefs.getInt(name, -1);
		}
		return -1;
	}
	
	/**
	 * -1 comes back both for a missing key and for a stored -1, so callers check contains first
	 * when the difference matters.
	 */
	public final long getLong(String name) {
		if (this.prefs != null) {
			return this.prefs.getLong(name, -1);
		}
		return -1;
	}
    
	public final String getString(String name) {
		if (this.prefs != null) {
			return this.prefs.getString(name, null);
		}
		return null;
	}

	public final void open(Context context, String name) {
		// Mode 0 is private mode; one editor is created here and reused for every later write.
		this.prefs = context.getSharedPreferences(name, 0 /* private */);
		this.editor = this.prefs.edit();
	}
	
	public final void commit() {
		if (this.editor == null) {
			return;
		}
		this.editor.commit();
	}
    
	public final void putInt(int value, String name) {
		if (this.editor == null) {
			return;
		}
		this.editor.putInt(name, value);
	}
    
	/**
	 * Arguments are value then key, unlike putString and putBoolean, which take the key first.
	 */
	public final void putLong(long value, String name) {
		if (this.editor == null) {
			return;
		}
		this.editor.putLong(name, value);
	}
    
	public final void putString(String name, String value) {
		if (this.editor == null) {
			return;
		}
		this.editor.putString(name, value);
	}

	public final void putBoolean(String name, boolean value) {
		if (this.editor == null) {
			return;
		}
		this.editor.putBoolean(name, value);
	}    
}
