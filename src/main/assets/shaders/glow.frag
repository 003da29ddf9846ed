// Glow: spreads the texture's alpha outwards (max over a 5x5 neighbourhood) as a white,
// premultiplied halo. width and height are the buffer size divided by the glow size, so one
// step of 1/width is one glow unit (GlowCreator sets both).
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif

varying LOWP vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

uniform float width;
uniform float height;

void main()
{
    vec2 texel = vec2(1.0 / width, 1.0 / height);
    float a = 0.0;
    for (int x = -2; x <= 2; x++)
    {
        for (int y = -2; y <= 2; y++)
        {
            vec2 offset = vec2(float(x), float(y)) * texel * 0.5;
            a = max(a, texture2D(u_texture, v_texCoords + offset).a);
        }
    }
    gl_FragColor = v_color * a;
}
