// Stand-in for the phone's GPU: libGDX's AndroidGL20 (the native OpenGL ES 2.0 binding that
// AndroidGraphics puts into Gdx.gl / Gdx.gl20) and, through gl10(), the GL10 that GLSurfaceView
// hands its renderer. There is no GPU here, so it draws nothing and keeps only what the game can ask
// back:
// - gen/create calls answer fresh ids (one counter for all kinds), and glIs* knows them until deleted;
// - shaders compile and programs link (status GL_TRUE, empty logs), with no active attributes or
//   uniforms; glGetUniformLocation / glGetAttribLocation answer a location for every name the
//   attached shaders' sources declare ("uniform ..." / "attribute ..." or a vertex "in ...") and -1
//   otherwise, as a GPU does, so ShaderProgram.pedantic still throws for a uniform no shader has;
// - framebuffers are complete; glGetError is GL_NO_ERROR; glIsEnabled follows glEnable/glDisable;
// - glGetIntegerv answers sizes (GL_MAX_TEXTURE_SIZE 4096, ...), the last glViewport / glScissor and the
//   bound objects; glGetString answers "OpenGL ES 2.0 ..." and no extensions;
// - glReadPixels answers transparent black (zero bytes).
// Pixmap work (gdx2d) runs on the CPU with the desktop natives and is untouched by this class.
package com.solvetor.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoGL20 implements GL20 {
	public static final String VERSION = "OpenGL ES 2.0 (no GPU)";
	public static final String VENDOR = "Let's Draw! device stand-in";
	public static final String RENDERER = "NoGL20";
	public static final String EXTENSIONS = "";
	public static final String SHADING_LANGUAGE_VERSION = "OpenGL ES GLSL ES 1.00";

	public static final int MAX_TEXTURE_SIZE = 4096;

	private int nextId = 1;
	private final Set<Integer> textures = new HashSet<>();
	private final Set<Integer> buffers = new HashSet<>();
	private final Set<Integer> framebuffers = new HashSet<>();
	private final Set<Integer> renderbuffers = new HashSet<>();
	private final Map<Integer, Shader> shaders = new HashMap<>();
	private final Map<Integer, Program> programs = new HashMap<>();
	private final Set<Integer> enabled = new HashSet<>();
	/**
	 * The viewport and scissor box start as zeros, so glGetIntegerv or glGetFloatv with
	 * GL_VIEWPORT answers 0, 0, 0, 0 until glViewport is called. A GL context instead starts with
	 * both set to the size of the surface it is first made current on.
	 */
	private final int[] viewport = new int[4];
	private final int[] scissor = new int[4];
	private int activeTexture = GL_TEXTURE0;
	private int boundTexture, boundArrayBuffer, boundElementBuffer, boundFramebuffer, boundRenderbuffer, currentProgram;

	private static final class Shader {
		final int type;
		String source = "";

		Shader (int type) {
			this.type = type;
		}
	}

	private static final class Program {
		final List<Integer> attached = new ArrayList<>();
		final Map<String, Integer> boundAttributes = new HashMap<>();
		final Map<String, Integer> uniforms = new LinkedHashMap<>();
		final Map<String, Integer> attributes = new LinkedHashMap<>();
	}

	// ---- the GL10 GLSurfaceView hands its renderer

	/** A GL10 for the Renderer calls: glGetString answers as glGetString here, everything else does nothing. */
	public javax.microedition.khronos.opengles.GL10 gl10 () {
		return (javax.microedition.khronos.opengles.GL10)Proxy.newProxyInstance(NoGL20.class.getClassLoader(),
			new Class<?>[] {javax.microedition.khronos.opengles.GL10.class}, (proxy, method, args) -> {
				switch (method.getName()) {
				case "glGetString":
					return glGetString((Integer)args[0]);
				case "toString":
					return "GL10(" + RENDERER + ")";
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				}
				Class<?> r = method.getReturnType();
				if (r == boolean.class) return false;
				if (r == int.class) return 0;
				if (r == float.class) return 0f;
				return null;
			});
	}

	// ---- ids

	private synchronized int newId (Set<Integer> kind) {
		int id = nextId++;
		kind.add(id);
		return id;
	}

	private void newIds (Set<Integer> kind, int n, IntBuffer out) {
		for (int i = 0; i < n; i++)
			out.put(out.position() + i, newId(kind));
	}

	private synchronized void delete (Set<Integer> kind, int n, IntBuffer ids) {
		for (int i = 0; i < n; i++)
			kind.remove(ids.get(ids.position() + i));
	}

	private static void put (IntBuffer params, int... values) {
		for (int i = 0; i < values.length && params.position() + i < params.limit(); i++)
			params.put(params.position() + i, values[i]);
	}

	private static void put (FloatBuffer params, float... values) {
		for (int i = 0; i < values.length && params.position() + i < params.limit(); i++)
			params.put(params.position() + i, values[i]);
	}

	// ---- state

	@Override
	public synchronized void glEnable (int cap) {
		enabled.add(cap);
	}

	@Override
	public synchronized void glDisable (int cap) {
		enabled.remove(cap);
	}

	@Override
	public synchronized boolean glIsEnabled (int cap) {
		return enabled.contains(cap);
	}

	@Override
	public synchronized void glViewport (int x, int y, int width, int height) {
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	@Override
	public synchronized void glScissor (int x, int y, int width, int height) {
		scissor[0] = x;
		scissor[1] = y;
		scissor[2] = width;
		scissor[3] = height;
	}

	@Override
	public int glGetError () {
		return GL_NO_ERROR;
	}

	@Override
	public String glGetString (int name) {
		switch (name) {
		case GL_VERSION:
			return VERSION;
		case GL_VENDOR:
			return VENDOR;
		case GL_RENDERER:
			return RENDERER;
		case GL_EXTENSIONS:
			return EXTENSIONS;
		case GL_SHADING_LANGUAGE_VERSION:
			return SHADING_LANGUAGE_VERSION;
		default:
			return null;
		}
	}

	@Override
	public synchronized void glGetIntegerv (int pname, IntBuffer params) {
		switch (pname) {
		case GL_MAX_TEXTURE_SIZE:
		case GL_MAX_RENDERBUFFER_SIZE:
		case GL_MAX_CUBE_MAP_TEXTURE_SIZE:
			put(params, MAX_TEXTURE_SIZE);
			break;
		case GL_MAX_VIEWPORT_DIMS:
			put(params, MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE);
			break;
		case GL_MAX_TEXTURE_IMAGE_UNITS:
		case GL_MAX_VERTEX_ATTRIBS:
		case GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
			put(params, 16);
			break;
		case GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
			put(params, 32);
			break;
		case GL_MAX_VERTEX_UNIFORM_VECTORS:
			put(params, 256);
			break;
		case GL_MAX_FRAGMENT_UNIFORM_VECTORS:
			put(params, 224);
			break;
		case GL_MAX_VARYING_VECTORS:
			put(params, 15);
			break;
		case GL_VIEWPORT:
			put(params, viewport);
			break;
		case GL_SCISSOR_BOX:
			put(params, scissor);
			break;
		case GL_RED_BITS:
		case GL_GREEN_BITS:
		case GL_BLUE_BITS:
		case GL_ALPHA_BITS:
		case GL_STENCIL_BITS:
		case GL_SUBPIXEL_BITS:
			put(params, 8);
			break;
		case GL_DEPTH_BITS:
			put(params, 16);
			break;
		case GL_PACK_ALIGNMENT:
		case GL_UNPACK_ALIGNMENT:
			put(params, 4);
			break;
		case GL_ACTIVE_TEXTURE:
			put(params, activeTexture);
			break;
		case GL_TEXTURE_BINDING_2D:
			put(params, boundTexture);
			break;
		case GL_ARRAY_BUFFER_BINDING:
			put(params, boundArrayBuffer);
			break;
		case GL_ELEMENT_ARRAY_BUFFER_BINDING:
			put(params, boundElementBuffer);
			break;
		case GL_FRAMEBUFFER_BINDING:
			put(params, boundFramebuffer);
			break;
		case GL_RENDERBUFFER_BINDING:
			put(params, boundRenderbuffer);
			break;
		case GL_CURRENT_PROGRAM:
			put(params, currentProgram);
			break;
		case GL_IMPLEMENTATION_COLOR_READ_FORMAT:
			put(params, GL_RGBA);
			break;
		case GL_IMPLEMENTATION_COLOR_READ_TYPE:
			put(params, GL_UNSIGNED_BYTE);
			break;
		default:
			if (isCap(pname))
				put(params, enabled.contains(pname) ? 1 : 0);
			else
				put(params, 0);
		}
	}

	@Override
	public synchronized void glGetFloatv (int pname, FloatBuffer params) {
		switch (pname) {
		case GL_ALIASED_LINE_WIDTH_RANGE:
		case GL_ALIASED_POINT_SIZE_RANGE:
			put(params, 1f, 64f);
			// The line width always reads back as 1 because glLineWidth ignores its argument. GL
			// answers the width that was last set.
			break;
		case GL_LINE_WIDTH:
			put(params, 1f);
			break;
		case GL_VIEWPORT:
			put(params, viewport[0], viewport[1], viewport[2], viewport[3]);
			break;
		default:
			put(params, 0f);
		}
	}

	@Override
	public synchronized void glGetBooleanv (int pname, Buffer params) {
		// Both write masks always read back as true because glColorMask and glDepthMask ignore
		// their arguments. GL reports the masks that were last set.
		byte value = (byte)(isCap(pname) && enabled.contains(pname) || pname == GL_COLOR_WRITEMASK
			|| pname == GL_DEPTH_WRITEMASK ? 1 : 0);
		int n = pname == GL_COLOR_WRITEMASK ? 4 : 1;
		if (params instanceof ByteBuffer) {
			ByteBuffer b = (ByteBuffer)params;
			for (int i = 0; i < n && b.position() + i < b.limit(); i++)
				b.put(b.position() + i, value);
		} else if (params instanceof IntBuffer) {
			IntBuffer b = (IntBuffer)params;
			for (int i = 0; i < n && b.position() + i < b.limit(); i++)
				b.put(b.position() + i, value);
		}
	}

	private static boolean isCap (int pname) {
		switch (pname) {
		case GL_BLEND:
		case GL_CULL_FACE:
		case GL_DEPTH_TEST:
		case GL_DITHER:
		case GL_POLYGON_OFFSET_FILL:
		case GL_SAMPLE_ALPHA_TO_COVERAGE:
		case GL_SAMPLE_COVERAGE:
		case GL_SCISSOR_TEST:
		case GL_STENCIL_TEST:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void glReadPixels (int x, int y, int width, int height, int format, int type, Buffer pixels) {
		if (!(pixels instanceof ByteBuffer)) return;
		ByteBuffer b = (ByteBuffer)pixels;
		int bytesPerPixel;
		if (type == GL_UNSIGNED_SHORT_5_6_5 || type == GL_UNSIGNED_SHORT_4_4_4_4 || type == GL_UNSIGNED_SHORT_5_5_5_1)
			bytesPerPixel = 2;
		else if (format == GL_RGB)
			bytesPerPixel = 3;
		else if (format == GL_LUMINANCE_ALPHA)
			bytesPerPixel = 2;
		else if (format == GL_ALPHA || format == GL_LUMINANCE)
			bytesPerPixel = 1;
		else
			bytesPerPixel = 4;
		// Rows are counted with no GL_PACK_ALIGNMENT padding, so fewer bytes are zeroed than GL
		// would write when a row's length is not a multiple of 4. For example, width 5 and height
		// 2 in GL_RGB gives 5 * 2 * 3 = 30 bytes here, while GL pads each 15-byte row to 16 and
		// writes 31.
		long size = (long)Math.max(0, width) * Math.max(0, height) * bytesPerPixel;
		int end = (int)Math.min(b.limit(), b.position() + size);
		for (int i = b.position(); i < end; i++)
			b.put(i, (byte)0);
	}

	// ---- textures

	@Override
	public int glGenTexture () {
		return newId(textures);
	}

	@Override
	public void glGenTextures (int n, IntBuffer textures) {
		newIds(this.textures, n, textures);
	}

	@Override
	public synchronized void glDeleteTexture (int texture) {
		// Deleting a texture leaves boundTexture as it is, and the same holds for the deletes of
		// buffers, framebuffers and renderbuffers. In GL, deleting a bound object resets that
		// binding to 0.
		textures.remove(texture);
	}

	@Override
	public void glDeleteTextures (int n, IntBuffer textures) {
		delete(this.textures, n, textures);
	}

	@Override
	public synchronized boolean glIsTexture (int texture) {
		return textures.contains(texture);
	}

	@Override
	public synchronized void glActiveTexture (int texture) {
		activeTexture = texture;
	}

	@Override
	public synchronized void glBindTexture (int target, int texture) {
		// One binding is kept for all targets and all texture units. GL_TEXTURE_BINDING_2D
		// therefore answers the last texture bound anywhere. GL keeps a separate binding per unit
		// and target, so switching glActiveTexture changes what GL answers.
		boundTexture = texture;
	}

	@Override
	public void glTexImage2D (int target, int level, int internalformat, int width, int height, int border, int format, int type,
		Buffer pixels) {
	}

	@Override
	public void glTexSubImage2D (int target, int level, int xoffset, int yoffset, int width, int height, int format, int type,
		Buffer pixels) {
	}

	@Override
	public void glCompressedTexImage2D (int target, int level, int internalformat, int width, int height, int border,
		int imageSize, Buffer data) {
	}

	@Override
	public void glCompressedTexSubImage2D (int target, int level, int xoffset, int yoffset, int width, int height, int format,
		int imageSize, Buffer data) {
	}

	@Override
	public void glCopyTexImage2D (int target, int level, int internalformat, int x, int y, int width, int height, int border) {
	}

	@Override
	public void glCopyTexSubImage2D (int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
	}

	@Override
	public void glTexParameterf (int target, int pname, float param) {
	}

	@Override
	public void glTexParameterfv (int target, int pname, FloatBuffer params) {
	}

	@Override
	public void glTexParameteri (int target, int pname, int param) {
	}

	@Override
	public void glTexParameteriv (int target, int pname, IntBuffer params) {
	}

	@Override
	public void glGetTexParameterfv (int target, int pname, FloatBuffer params) {
		// Texture, buffer, renderbuffer and attachment parameter queries always answer 0, because
		// glTexParameter* and the storage calls keep nothing. GL answers the values that were set.
		put(params, 0f);
	}

	@Override
	public void glGetTexParameteriv (int target, int pname, IntBuffer params) {
		put(params, 0);
	}

	@Override
	public void glGenerateMipmap (int target) {
	}

	@Override
	public void glPixelStorei (int pname, int param) {
	}

	// ---- buffers

	@Override
	public int glGenBuffer () {
		return newId(buffers);
	}

	@Override
	public void glGenBuffers (int n, IntBuffer buffers) {
		newIds(this.buffers, n, buffers);
	}

	@Override
	public synchronized void glDeleteBuffer (int buffer) {
		buffers.remove(buffer);
	}

	@Override
	public void glDeleteBuffers (int n, IntBuffer buffers) {
		delete(this.buffers, n, buffers);
	}

	@Override
	public synchronized boolean glIsBuffer (int buffer) {
		return buffers.contains(buffer);
	}

	@Override
	public synchronized void glBindBuffer (int target, int buffer) {
		if (target == GL_ELEMENT_ARRAY_BUFFER)
			boundElementBuffer = buffer;
		else
			boundArrayBuffer = buffer;
	}

	@Override
	public void glBufferData (int target, int size, Buffer data, int usage) {
	}

	@Override
	public void glBufferSubData (int target, int offset, int size, Buffer data) {
	}

	@Override
	public void glGetBufferParameteriv (int target, int pname, IntBuffer params) {
		put(params, 0);
	}

	// ---- framebuffers and renderbuffers

	@Override
	public int glGenFramebuffer () {
		return newId(framebuffers);
	}

	@Override
	public void glGenFramebuffers (int n, IntBuffer framebuffers) {
		newIds(this.framebuffers, n, framebuffers);
	}

	@Override
	public synchronized void glDeleteFramebuffer (int framebuffer) {
		framebuffers.remove(framebuffer);
	}

	@Override
	public void glDeleteFramebuffers (int n, IntBuffer framebuffers) {
		delete(this.framebuffers, n, framebuffers);
	}

	@Override
	public synchronized boolean glIsFramebuffer (int framebuffer) {
		return framebuffers.contains(framebuffer);
	}

	@Override
	public synchronized void glBindFramebuffer (int target, int framebuffer) {
		boundFramebuffer = framebuffer;
	}

	@Override
	public int glCheckFramebufferStatus (int target) {
		return GL_FRAMEBUFFER_COMPLETE;
	}

	@Override
	public void glFramebufferRenderbuffer (int target, int attachment, int renderbuffertarget, int renderbuffer) {
	}

	@Override
	public void glFramebufferTexture2D (int target, int attachment, int textarget, int texture, int level) {
	}

	@Override
	public void glGetFramebufferAttachmentParameteriv (int target, int attachment, int pname, IntBuffer params) {
		put(params, 0);
	}

	@Override
	public int glGenRenderbuffer () {
		return newId(renderbuffers);
	}

	@Override
	public void glGenRenderbuffers (int n, IntBuffer renderbuffers) {
		newIds(this.renderbuffers, n, renderbuffers);
	}

	@Override
	public synchronized void glDeleteRenderbuffer (int renderbuffer) {
		renderbuffers.remove(renderbuffer);
	}

	@Override
	public void glDeleteRenderbuffers (int n, IntBuffer renderbuffers) {
		delete(this.renderbuffers, n, renderbuffers);
	}

	@Override
	public synchronized boolean glIsRenderbuffer (int renderbuffer) {
		return renderbuffers.contains(renderbuffer);
	}

	@Override
	public synchronized void glBindRenderbuffer (int target, int renderbuffer) {
		boundRenderbuffer = renderbuffer;
	}

	@Override
	public void glRenderbufferStorage (int target, int internalformat, int width, int height) {
	}

	@Override
	public void glGetRenderbufferParameteriv (int target, int pname, IntBuffer params) {
		put(params, 0);
	}

	// ---- shaders and programs

	@Override
	public synchronized int glCreateShader (int type) {
		int id = nextId++;
		shaders.put(id, new Shader(type));
		return id;
	}

	@Override
	public synchronized void glShaderSource (int shader, String string) {
		Shader s = shaders.get(shader);
		if (s != null) s.source = string == null ? "" : string;
	}

	@Override
	public void glCompileShader (int shader) {
	}

	@Override
	public synchronized void glDeleteShader (int shader) {
		// The shader is removed at once, even while it is attached. A later glLinkProgram then
		// skips it and drops the names it declares, while glGetProgramiv(GL_ATTACHED_SHADERS)
		// still counts it. GL keeps an attached shader alive until it is detached.
		shaders.remove(shader);
	}

	@Override
	public synchronized boolean glIsShader (int shader) {
		return shaders.containsKey(shader);
	}

	@Override
	public synchronized void glGetShaderiv (int shader, int pname, IntBuffer params) {
		Shader s = shaders.get(shader);
		switch (pname) {
		case GL_COMPILE_STATUS:
			put(params, s != null ? GL_TRUE : GL_FALSE);
			break;
		case GL_SHADER_TYPE:
			put(params, s != null ? s.type : 0);
			break;
		case GL_SHADER_SOURCE_LENGTH:
			put(params, s != null ? s.source.length() + 1 : 0);
			break;
		default:
			put(params, 0); // GL_DELETE_STATUS, GL_INFO_LOG_LENGTH
		}
	}

	@Override
	public String glGetShaderInfoLog (int shader) {
		return "";
	}

	@Override
	public void glGetShaderPrecisionFormat (int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
		// The same range (127, 127) and precision (23) are answered for every shader type and
		// precision type, because both arguments are ignored. A GPU answers per precision, for
		// example with different values for int and lowp types.
		put(range, 127, 127);
		put(precision, 23);
	}

	@Override
	public void glReleaseShaderCompiler () {
	}

	@Override
	public void glShaderBinary (int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) {
	}

	@Override
	public synchronized int glCreateProgram () {
		int id = nextId++;
		programs.put(id, new Program());
		return id;
	}

	@Override
	public synchronized void glDeleteProgram (int program) {
		programs.remove(program);
		// GL keeps a deleted program current, and GL_CURRENT_PROGRAM still names it, until another
		// program is used. Here GL_CURRENT_PROGRAM drops to 0 at once.
		if (currentProgram == program) currentProgram = 0;
	}

	@Override
	public synchronized boolean glIsProgram (int program) {
		return programs.containsKey(program);
	}

	@Override
	public synchronized void glAttachShader (int program, int shader) {
		Program p = programs.get(program);
		if (p != null && !p.attached.contains(shader)) p.attached.add(shader);
	}

	@Override
	public synchronized void glDetachShader (int program, int shader) {
		Program p = programs.get(program);
		if (p != null) p.attached.remove((Integer)shader);
	}

	@Override
	public synchronized void glGetAttachedShaders (int program, int maxcount, Buffer count, IntBuffer shaders) {
		Program p = programs.get(program);
		int n = p == null ? 0 : Math.min(maxcount, p.attached.size());
		for (int i = 0; i < n; i++)
			shaders.put(shaders.position() + i, p.attached.get(i));
		if (count instanceof IntBuffer) put((IntBuffer)count, n);
	}

	@Override
	public synchronized void glBindAttribLocation (int program, int index, String name) {
		Program p = programs.get(program);
		if (p != null) p.boundAttributes.put(name, index);
	}

	private static final Pattern COMMENT = Pattern.compile("//[^\n]*|/\\*.*?\\*/", Pattern.DOTALL);
	private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+([^;{}]+);");
	private static final Pattern ATTRIBUTE = Pattern.compile("\\battribute\\s+([^;{}]+);");
	private static final Pattern VERTEX_IN = Pattern.compile("(?:^|[;}\\s])in\\s+([^;{}()]+);");
	private static final Pattern NAME = Pattern.compile("(\\w+)\\s*(?:\\[[^\\]]*\\])?\\s*$");

	/** Adds the names each declaration ("lowp vec4 a, b[2]") of pattern's kind declares. */
	private static void declared (String source, Pattern pattern, Map<String, Integer> into) {
		Matcher m = pattern.matcher(COMMENT.matcher(source).replaceAll(" "));
		while (m.find()) {
			for (String part : m.group(1).split(",")) {
				Matcher name = NAME.matcher(part.trim());
				if (name.find() && !into.containsKey(name.group(1))) into.put(name.group(1), into.size());
			}
		}
	}

	@Override
	public synchronized void glLinkProgram (int program) {
		Program p = programs.get(program);
		if (p == null) return;
		p.uniforms.clear();
		p.attributes.clear();
		for (int shader : p.attached) {
			Shader s = shaders.get(shader);
			if (s == null) continue;
			declared(s.source, UNIFORM, p.uniforms);
			if (s.type == GL_VERTEX_SHADER) {
				declared(s.source, ATTRIBUTE, p.attributes);
				declared(s.source, VERTEX_IN, p.attributes);
			}
		}
		for (Map.Entry<String, Integer> bound : p.boundAttributes.entrySet())
			if (p.attributes.containsKey(bound.getKey())) p.attributes.put(bound.getKey(), bound.getValue());
	}

	private static String withoutIndex (String name) {
		int bracket = name.indexOf('[');
		return bracket < 0 ? name : name.substring(0, bracket);
	}

	@Override
	public synchronized int glGetUniformLocation (int program, String name) {
		Program p = programs.get(program);
		// Any indexed name answers the location of its whole array: "u[2]" gives the same location
		// as "u". GL gives array elements consecutive locations, so it would answer the base
		// location plus 2.
		Integer location = p == null || name == null ? null : p.uniforms.get(withoutIndex(name).trim());
		return location == null ? -1 : location;
	}

	@Override
	public synchronized int glGetAttribLocation (int program, String name) {
		Program p = programs.get(program);
		Integer location = p == null || name == null ? null : p.attributes.get(name.trim());
		return location == null ? -1 : location;
	}

	@Override
	public synchronized void glGetProgramiv (int program, int pname, IntBuffer params) {
		Program p = programs.get(program);
		switch (pname) {
		case GL_LINK_STATUS:
		case GL_VALIDATE_STATUS:
			// GL_TRUE is answered for every program that exists, including one that was never
			// linked or has no shaders attached. GL answers GL_FALSE in those cases.
			put(params, p != null ? GL_TRUE : GL_FALSE);
			break;
		case GL_ATTACHED_SHADERS:
			put(params, p != null ? p.attached.size() : 0);
			break;
		default:
			put(params, 0); // GL_ACTIVE_ATTRIBUTES, GL_ACTIVE_UNIFORMS, GL_DELETE_STATUS, GL_INFO_LOG_LENGTH, max lengths
		}
	}

	@Override
	public String glGetProgramInfoLog (int program) {
		return "";
	}

	@Override
	public String glGetActiveAttrib (int program, int index, IntBuffer size, IntBuffer type) {
		put(size, 0);
		put(type, 0);
		return "";
	}

	@Override
	public String glGetActiveUniform (int program, int index, IntBuffer size, IntBuffer type) {
		put(size, 0);
		put(type, 0);
		return "";
	}

	@Override
	public synchronized void glUseProgram (int program) {
		currentProgram = program;
	}

	@Override
	public void glValidateProgram (int program) {
	}

	@Override
	public void glGetUniformfv (int program, int location, FloatBuffer params) {
		// Uniform and vertex attribute queries always answer 0, because the glUniform* and
		// glVertexAttrib* calls keep nothing. GL answers the values that were last set.
		put(params, 0f);
	}

	@Override
	public void glGetUniformiv (int program, int location, IntBuffer params) {
		put(params, 0);
	}

	// ---- drawing and its settings: nothing to draw on

	@Override
	public void glClear (int mask) {
	}

	@Override
	public void glClearColor (float red, float green, float blue, float alpha) {
	}

	@Override
	public void glClearDepthf (float depth) {
	}

	@Override
	public void glClearStencil (int s) {
	}

	@Override
	public void glColorMask (boolean red, boolean green, boolean blue, boolean alpha) {
	}

	@Override
	public void glBlendFunc (int sfactor, int dfactor) {
	}

	@Override
	public void glBlendColor (float red, float green, float blue, float alpha) {
	}

	@Override
	public void glBlendEquation (int mode) {
	}

	@Override
	public void glBlendEquationSeparate (int modeRGB, int modeAlpha) {
	}

	@Override
	public void glBlendFuncSeparate (int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
	}

	@Override
	public void glCullFace (int mode) {
	}

	@Override
	public void glDepthFunc (int func) {
	}

	@Override
	public void glDepthMask (boolean flag) {
	}

	@Override
	public void glDepthRangef (float zNear, float zFar) {
	}

	@Override
	public void glDrawArrays (int mode, int first, int count) {
	}

	@Override
	public void glDrawElements (int mode, int count, int type, Buffer indices) {
	}

	@Override
	public void glDrawElements (int mode, int count, int type, int indices) {
	}

	@Override
	public void glFinish () {
	}

	@Override
	public void glFlush () {
	}

	@Override
	public void glFrontFace (int mode) {
	}

	@Override
	public void glHint (int target, int mode) {
	}

	@Override
	public void glLineWidth (float width) {
	}

	@Override
	public void glPolygonOffset (float factor, float units) {
	}

	@Override
	public void glSampleCoverage (float value, boolean invert) {
	}

	@Override
	public void glStencilFunc (int func, int ref, int mask) {
	}

	@Override
	public void glStencilMask (int mask) {
	}

	@Override
	public void glStencilOp (int fail, int zfail, int zpass) {
	}

	@Override
	public void glStencilFuncSeparate (int face, int func, int ref, int mask) {
	}

	@Override
	public void glStencilMaskSeparate (int face, int mask) {
	}

	@Override
	public void glStencilOpSeparate (int face, int fail, int zfail, int zpass) {
	}

	// ---- vertex attributes and uniforms: accepted, not kept

	@Override
	public void glEnableVertexAttribArray (int index) {
	}

	@Override
	public void glDisableVertexAttribArray (int index) {
	}

	@Override
	public void glVertexAttribPointer (int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
	}

	@Override
	public void glVertexAttribPointer (int indx, int size, int type, boolean normalized, int stride, int ptr) {
	}

	@Override
	public void glGetVertexAttribfv (int index, int pname, FloatBuffer params) {
		put(params, 0f);
	}

	@Override
	public void glGetVertexAttribiv (int index, int pname, IntBuffer params) {
		put(params, 0);
	}

	@Override
	public void glGetVertexAttribPointerv (int index, int pname, Buffer pointer) {
	}

	@Override
	public void glVertexAttrib1f (int indx, float x) {
	}

	@Override
	public void glVertexAttrib1fv (int indx, FloatBuffer values) {
	}

	@Override
	public void glVertexAttrib2f (int indx, float x, float y) {
	}

	@Override
	public void glVertexAttrib2fv (int indx, FloatBuffer values) {
	}

	@Override
	public void glVertexAttrib3f (int indx, float x, float y, float z) {
	}

	@Override
	public void glVertexAttrib3fv (int indx, FloatBuffer values) {
	}

	@Override
	public void glVertexAttrib4f (int indx, float x, float y, float z, float w) {
	}

	@Override
	public void glVertexAttrib4fv (int indx, FloatBuffer values) {
	}

	@Override
	public void glUniform1f (int location, float x) {
	}

	@Override
	public void glUniform1fv (int location, int count, FloatBuffer v) {
	}

	@Override
	public void glUniform1fv (int location, int count, float[] v, int offset) {
	}

	@Override
	public void glUniform1i (int location, int x) {
	}

	@Override
	public void glUniform1iv (int location, int count, IntBuffer v) {
	}

	@Override
	public void glUniform1iv (int location, int count, int[] v, int offset) {
	}

	@Override
	public void glUniform2f (int location, float x, float y) {
	}

	@Override
	public void glUniform2fv (int location, int count, FloatBuffer v) {
	}

	@Override
	public void glUniform2fv (int location, int count, float[] v, int offset) {
	}

	@Override
	public void glUniform2i (int location, int x, int y) {
	}

	@Override
	public void glUniform2iv (int location, int count, IntBuffer v) {
	}

	@Override
	public void glUniform2iv (int location, int count, int[] v, int offset) {
	}

	@Override
	public void glUniform3f (int location, float x, float y, float z) {
	}

	@Override
	public void glUniform3fv (int location, int count, FloatBuffer v) {
	}

	@Override
	public void glUniform3fv (int location, int count, float[] v, int offset) {
	}

	@Override
	public void glUniform3i (int location, int x, int y, int z) {
	}

	@Override
	public void glUniform3iv (int location, int count, IntBuffer v) {
	}

	@Override
	public void glUniform3iv (int location, int count, int[] v, int offset) {
	}

	@Override
	public void glUniform4f (int location, float x, float y, float z, float w) {
	}

	@Override
	public void glUniform4fv (int location, int count, FloatBuffer v) {
	}

	@Override
	public void glUniform4fv (int location, int count, float[] v, int offset) {
	}

	@Override
	public void glUniform4i (int location, int x, int y, int z, int w) {
	}

	@Override
	public void glUniform4iv (int location, int count, IntBuffer v) {
	}

	@Override
	public void glUniform4iv (int location, int count, int[] v, int offset) {
	}

	@Override
	public void glUniformMatrix2fv (int location, int count, boolean transpose, FloatBuffer value) {
	}

	@Override
	public void glUniformMatrix2fv (int location, int count, boolean transpose, float[] value, int offset) {
	}

	@Override
	public void glUniformMatrix3fv (int location, int count, boolean transpose, FloatBuffer value) {
	}

	@Override
	public void glUniformMatrix3fv (int location, int count, boolean transpose, float[] value, int offset) {
	}

	@Override
	public void glUniformMatrix4fv (int location, int count, boolean transpose, FloatBuffer value) {
	}

	@Override
	public void glUniformMatrix4fv (int location, int count, boolean transpose, float[] value, int offset) {
	}
}
