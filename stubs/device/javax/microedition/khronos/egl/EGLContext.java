// Stand-in for android-all's javax.microedition.khronos.egl.EGLContext (Android's EGL entry point).
// Android's class makes com.google.android.gles_jni.EGLImpl, which needs the phone's native EGL
// library. javax.* classes load from the system class loader, outside Robolectric's sandbox, so no
// shadow can reach them: this copy must come ahead of android-all on the test class path. It hands
// out NoEGL10, an EGL for a phone without a GPU (see there). Same members as Android's class.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new NoEGL10();

	public static EGL getEGL () {
		return EGL_INSTANCE;
	}

	public abstract GL getGL ();
}
