// Edge: outline of the texture's alpha (difference of neighbouring samples), tinted.
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif

varying LOWP vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

const float EDGE_STEP = 1.0 / 512.0;

void main()
{
    float centre = texture2D(u_texture, v_texCoords).a;
    float l = texture2D(u_texture, v_texCoords - vec2(EDGE_STEP, 0.0)).a;
    float r = texture2D(u_texture, v_texCoords + vec2(EDGE_STEP, 0.0)).a;
    float d = texture2D(u_texture, v_texCoords - vec2(0.0, EDGE_STEP)).a;
    float u = texture2D(u_texture, v_texCoords + vec2(0.0, EDGE_STEP)).a;
    float edge = clamp(abs(l - r) + abs(u - d) + abs(4.0 * centre - l - r - u - d) * 0.5, 0.0, 1.0);
    gl_FragColor = vec4(v_color.rgb, v_color.a * edge);
}
