#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec4 lightColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0);
    if (color.a < 0.1 || vertexColor.a < 0.01) discard;
    // Moss is drawn dark over the texture, with the vertex alpha as its coverage.
    fragColor = vec4(color.rgb * 0.15 * lightColor.rgb, vertexColor.a) * ColorModulator;
}
