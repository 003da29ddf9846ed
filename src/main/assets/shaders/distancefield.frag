// Distance-field text (StrokeFontHelper, CreatedWordRenderer). u_boldness widens the glyph
// (stroke pass: strokeSize + boldness), u_smoothing is the edge softness (0.05 / font scale).
// The vertex colour arrives premultiplied, so the whole colour is scaled by coverage.
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif

varying LOWP vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

uniform float u_boldness;
uniform float u_smoothing;

void main()
{
    float distance = texture2D(u_texture, v_texCoords).a;
    float smoothing = max(u_smoothing, 0.001);
    float edge = 0.5 - u_boldness;
    float alpha = smoothstep(edge - smoothing, edge + smoothing, distance);
    gl_FragColor = v_color * alpha;
}
