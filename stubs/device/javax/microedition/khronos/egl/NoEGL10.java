// Stand-in for com.google.android.gles_jni.EGLImpl (Android's native EGL10), handed out by the
// stand-in EGLContext (it implements the stand-in EGL10 interface of this folder).
// A phone without a GPU but one display that offers one RGBA8888 config, depth 16, stencil 8,
// usable for OpenGL ES 2.0: eglChooseConfig answers that config whatever is asked, every other call
// succeeds and creates plain objects. libGDX's AndroidGraphics calls it in checkGL20 (display,
// initialize, choose config, terminate), onSurfaceCreated (current context) and logConfig (config
// attributes); GLSurfaceView's GL thread would call the rest, but Robolectric never gives it a
// surface.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Each instance keeps one display, config, context and surface, and its getters return those same
 * objects; the create calls make a fresh object each time, and the destroy, make-current, swap and
 * wait calls just return true.
 */
public final class NoEGL10 implements EGL10 {
	static final int EGL_OPENGL_ES2_BIT = 4;

	private static final class Display extends EGLDisplay {
	}

	private static final class Config extends EGLConfig {
		@Override
		public String toString () {
			return "EGLConfig(no GPU: RGBA8888, depth 16, stencil 8)";
		}
	}

	private static final class Surface extends EGLSurface {
	}

	private static final class Context extends EGLContext {
		@Override
		public GL getGL () {
			// Returns null, whereas Android's context hands out a GL object to make its GL calls
			// through.
			return null;
		}
	}

	private final EGLDisplay display = new Display();
	private final EGLConfig config = new Config();
	private final EGLContext context = new Context();
	private final EGLSurface surface = new Surface();

	/** The attributes of the one config. */
	private static int attrib (int attribute) {
		switch (attribute) {
		case EGL_RED_SIZE:
		case EGL_GREEN_SIZE:
		case EGL_BLUE_SIZE:
		case EGL_ALPHA_SIZE:
			return 8;
		case EGL_BUFFER_SIZE:
			return 32;
		case EGL_DEPTH_SIZE:
			return 16;
		case EGL_STENCIL_SIZE:
			return 8;
		case EGL_CONFIG_ID:
			return 1;
		case EGL_CONFIG_CAVEAT:
		case EGL_TRANSPARENT_TYPE:
			return EGL_NONE;
		case EGL_COLOR_BUFFER_TYPE:
			return EGL_RGB_BUFFER;
		case EGL_RENDERABLE_TYPE:
			return EGL_OPENGL_ES2_BIT;
		case EGL_SURFACE_TYPE:
			return EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
		case EGL_MAX_PBUFFER_WIDTH:
		case EGL_MAX_PBUFFER_HEIGHT:
			return 4096;
		case EGL_MAX_PBUFFER_PIXELS:
			return 4096 * 4096;
		default:
			return 0; // samples, sample buffers, coverage sampling, luminance, ...
		}
	}

	@Override
	public boolean eglChooseConfig (EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size,
		int[] num_config) {
		int n = configs == null ? 1 : Math.min(1, config_size);
		if (configs != null && n > 0) configs[0] = config;
		if (num_config != null && num_config.length > 0) num_config[0] = n;
		return true;
	}

	@Override
	public boolean eglGetConfigs (EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	@Override
	public boolean eglGetConfigAttrib (EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = attrib(attribute);
		return true;
	}

	@Override
	public EGLDisplay eglGetDisplay (Object native_display) {
		return display;
	}

	@Override
	public boolean eglInitialize (EGLDisplay display, int[] major_minor) {
		if (major_minor != null && major_minor.length >= 2) {
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglTerminate (EGLDisplay display) {
		return true;
	}

	@Override
	public String eglQueryString (EGLDisplay display, int name) {
		switch (name) {
		case EGL_VENDOR:
			return "Let's Draw! device stand-in";
		case EGL_VERSION:
			return "1.4 (no GPU)";
		default:
			return "";
		}
	}

	@Override
	public int eglGetError () {
		// Always EGL_SUCCESS, unlike Android, which reports the error left by the last failing
		// call.
		return EGL_SUCCESS;
	}

	@Override
	public EGLContext eglCreateContext (EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new Context();
	}

	@Override
	public boolean eglDestroyContext (EGLDisplay display, EGLContext context) {
		return true;
	}

	@Override
	public EGLSurface eglCreateWindowSurface (EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new Surface();
	}

	@Override
	public EGLSurface eglCreatePbufferSurface (EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return new Surface();
	}

	@Override
	@Deprecated
	public EGLSurface eglCreatePixmapSurface (EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return new Surface();
	}

	@Override
	public boolean eglDestroySurface (EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglQuerySurface (EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		value[0] = 0;
		return true;
	}

	@Override
	public boolean eglQueryContext (EGLDisplay display, EGLContext context, int attribute, int[] value) {
		value[0] = attribute == EGL_CONFIG_ID ? 1 : 0;
		return true;
	}

	@Override
	public boolean eglMakeCurrent (EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext () {
		// Returns the fixed context, not the one last passed to eglMakeCurrent, which Android
		// would return.
		return context;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay () {
		return display;
	}

	@Override
	public EGLSurface eglGetCurrentSurface (int readdraw) {
		return surface;
	}

	@Override
	public boolean eglSwapBuffers (EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglCopyBuffers (EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return true;
	}

	@Override
	public boolean eglReleaseThread () {
		return true;
	}

	@Override
	public boolean eglWaitGL () {
		return true;
	}

	@Override
	public boolean eglWaitNative (int engine, Object bindTarget) {
		return true;
	}
}
