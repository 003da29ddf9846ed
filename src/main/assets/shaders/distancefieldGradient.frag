// Distance-field text with a vertical colour gradient (GradientFontHelper sets u_smoothing,
// u_topColor and u_bottomColor; u_boldness defaults to 0). The vertex colour is a premultiplied
// white carrying the fade, so only its alpha is used. The gradient runs down the font page.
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
uniform vec3 u_topColor;
uniform vec3 u_bottomColor;

void main()
{
    float distance = texture2D(u_texture, v_texCoords).a;
    float smoothing = max(u_smoothing, 0.001);
    float edge = 0.5 - u_boldness;
    float alpha = smoothstep(edge - smoothing, edge + smoothing, distance);
    vec3 colour = mix(u_topColor, u_bottomColor, clamp(v_texCoords.y, 0.0, 1.0));
    float a = v_color.a * alpha;
    gl_FragColor = vec4(colour * a, a);
}
