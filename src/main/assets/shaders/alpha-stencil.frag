// Alpha stencil: used by DrawCanvas for erasing. Texels whose alpha is under 0.5 are discarded,
// so only the brush shape writes the stencil buffer (colour writes are masked then); with
// blending off, an erase colour (alpha 0) writes transparent pixels in the brush shape.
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
    vec4 tex = texture2D(u_texture, v_texCoords);
    if (tex.a < 0.5)
    {
        discard;
    }
    gl_FragColor = vec4(v_color.rgb * v_color.a, v_color.a);
}
