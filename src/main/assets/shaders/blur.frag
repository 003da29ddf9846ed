// Blur: one-dimensional 9-tap gaussian along dir (1,0 or 0,1). resolution is the buffer
// width in pixels and radius the blur radius in pixels (GlowCreator sets dir, resolution, radius).
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif

varying LOWP vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

uniform vec2 dir;
uniform float resolution;
uniform float radius;

void main()
{
    float blur = radius / resolution;
    vec2 stepv = dir * blur;
    vec4 sum = vec4(0.0);

    sum += texture2D(u_texture, v_texCoords - 4.0 * stepv) * 0.0162162162;
    sum += texture2D(u_texture, v_texCoords - 3.0 * stepv) * 0.0540540541;
    sum += texture2D(u_texture, v_texCoords - 2.0 * stepv) * 0.1216216216;
    sum += texture2D(u_texture, v_texCoords - 1.0 * stepv) * 0.1945945946;
    sum += texture2D(u_texture, v_texCoords) * 0.2270270270;
    sum += texture2D(u_texture, v_texCoords + 1.0 * stepv) * 0.1945945946;
    sum += texture2D(u_texture, v_texCoords + 2.0 * stepv) * 0.1216216216;
    sum += texture2D(u_texture, v_texCoords + 3.0 * stepv) * 0.0540540541;
    sum += texture2D(u_texture, v_texCoords + 4.0 * stepv) * 0.0162162162;

    gl_FragColor = v_color * sum;
}
