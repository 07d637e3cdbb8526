#version 150

// The full-screen quad comes in as 0..1 corners; they double as the texture coordinates.
in vec2 Position;

out vec2 texCoord;

void main() {
    texCoord = Position;
    gl_Position = vec4(Position * 2.0 - 1.0, 0.0, 1.0);
}
