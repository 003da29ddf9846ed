// Lightning: brightens the tinted texel towards a pale electric blue.
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif

varying LOWP vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

void main()
{
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    vec3 flash = vec3(0.55, 0.65, 1.0);
    gl_FragColor = vec4(min(c.rgb + flash * 0.6, vec3(1.0)), c.a);
}
