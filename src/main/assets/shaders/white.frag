// White: the texture's shape filled with solid white, faded by the vertex alpha.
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
    float a = texture2D(u_texture, v_texCoords).a * v_color.a;
    gl_FragColor = vec4(1.0, 1.0, 1.0, a);
}
