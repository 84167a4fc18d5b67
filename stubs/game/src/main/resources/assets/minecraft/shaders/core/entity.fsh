#version 330

in vec4 vertexColor;
in vec2 texCoord0;
uniform sampler2D Sampler0;

out vec4 fragColor;

void main() {
    fragColor = vertexColor * texture(Sampler0, texCoord0);
}
