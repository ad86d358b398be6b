#version 150

uniform sampler2D Sampler0;

in vec4 lightColor;
in vec2 texCoord0;
in float visible;

out vec4 fragColor;

void main() {
    if (visible < 0.5) discard;
    vec4 color = texture(Sampler0, texCoord0);
    fragColor = vec4(color.rgb * lightColor.rgb, 1.0);
}
